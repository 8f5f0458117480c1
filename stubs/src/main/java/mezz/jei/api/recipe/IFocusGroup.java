// Stand-in for JEI's IFocusGroup: the ingredients a player is looking up; the stand-in runtime passes an empty group.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
