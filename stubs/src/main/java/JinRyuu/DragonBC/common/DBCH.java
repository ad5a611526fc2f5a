/** Stand-in for DBC's DBCH: Shenron's (wishS) and Porunga's (wishP) wish lists, "item;+;count;+;meta" entries. */
package JinRyuu.DragonBC.common;

import java.util.ArrayList;
import java.util.List;

public class DBCH {
    public static List<String> wishS = new ArrayList<String>();
    public static List<String> wishP = new ArrayList<String>();

    static {
        wishS.add("minecraft:diamond;+;5;+;0");
        wishP.add("minecraft:diamond;+;3;+;0");
    }
}
