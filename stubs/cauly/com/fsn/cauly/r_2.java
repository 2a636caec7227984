// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the native ad info builder (o and p: icon and image sizes).
package com.fsn.cauly;

public class r_2 extends l {
    int iconSize = -1;
    int imageSize = -1;

    public r_2(String appCode) {
        super(appCode);
    }

    public r_2 o(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public r_2 p(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }
}
