/*
 * Holds one list row's icon and six text slots, which ListItemView reads by index.
 */
package com.ixrivo.djp.streetstormble;

import android.graphics.drawable.Drawable;

public class DeviceListItem
{
    private boolean visible = true;
    private boolean selected;
    private Drawable icon;
    private String[] texts;

    public DeviceListItem(Drawable paramDrawable, String paramString1, String paramString2, String paramString3,String paramString4,String paramString5,String paramString6)
    {
        this.icon = paramDrawable;
        // There are always six slots, so indexes 0 to 5 read back what the constructor received.
        this.texts = new String[6];
        this.texts[0] = paramString1;
        this.texts[1] = paramString2;
        this.texts[2] = paramString3;
        this.texts[3] = paramString4;
        this.texts[4] = paramString5;
        this.texts[5] = paramString6;
    }

    public String getText(int paramInt)
    {
        String str = null;
        // An index of six or more gives null instead of throwing, but a negative index still
        // throws ArrayIndexOutOfBoundsException.
        if ((this.texts != null) && (paramInt < this.texts.length))
            str = this.texts[paramInt];
        return str;
    }

    public String[] getTexts()
    {
        // The array itself is returned, so a caller's changes alter this item's texts.
        return this.texts;
    }

    public Drawable getIcon()
    {
        return this.icon;
    }

    /**
     * Marks the row as the one the user tapped.
     */
    public void select()
    {
        this.selected = true;
    }
}
