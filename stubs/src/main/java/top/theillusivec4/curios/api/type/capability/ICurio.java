// Stand-in for Curios' ICurio: what an item offers when worn in a curio slot (nothing beyond being wearable here).
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
}
