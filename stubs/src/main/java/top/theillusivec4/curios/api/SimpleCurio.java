// Stand-in for Curios' SimpleCurio: a plain curio with no behaviour of its own.
package top.theillusivec4.curios.api;

import top.theillusivec4.curios.api.type.capability.ICurio;

public class SimpleCurio implements ICurio {
    public SimpleCurio() {
    }
}
