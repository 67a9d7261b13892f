/*
 * Holds one catalogue rim. Step two's tap and long-press listeners read its brand, id and name.
 */
package app.billing;

import java.util.HashMap;

/**
 * One catalogue rim: its grid and replacement images, brand, id, full name, the sizes it comes in
 * ("17''_18''_19''") and each size's bolt patterns ("4_5").
 */
public final class RimItem {
    public final int image3dRes;
    public final int image2dRes;
    public final String brand;
    public final String id;
    public final String name;
    public final String sizeText;
    /**
     * Keys are single sizes in the same form as sizeText, so get on a size the rim lacks returns
     * null. The field is final, but the map itself can still be changed through it.
     */
    public final HashMap<String, String> boltPatterns;

    public RimItem(int image3dRes, int image2dRes, String brand, String id, String name, String sizeText,
                   HashMap<String, String> boltPatterns) {
        this.image3dRes = image3dRes;
        this.image2dRes = image2dRes;
        this.brand = brand;
        this.id = id;
        this.name = name;
        this.sizeText = sizeText;
        this.boltPatterns = boltPatterns;
    }
}
