/*
 * Row model with a fixed view type, title and subtitle text (both empty by default), an optional
 * icon background and a selection flag.
 */
package com.albetix.menufyportal;

class RowItem {

    final int viewType;
    public String title = "";
    public String subtitle = "";
    /**
     * -1 marks "no icon background", and hasIconBackground tests against it, so -1 cannot serve as
     * a real background value.
     */
    private int iconBackground = -1;
    private boolean selected;

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasIconBackground() {
        return this.iconBackground != -1;
    }

    boolean isSelected() { return this.selected; }

    public int getIconBackground() {
        return this.iconBackground;
    }

    RowItem(int type) {
        this.viewType = type;
    }

    RowItem(int type, int iconBackground) {
        this.viewType = type;
        this.iconBackground = iconBackground;
    }
}
