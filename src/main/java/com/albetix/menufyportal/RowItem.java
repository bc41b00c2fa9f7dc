package com.albetix.menufyportal;

class RowItem {

    final int viewType;
    public String title = "";
    public String subtitle = "";
    private int position = -1;
    private boolean selected;

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasPosition() {
        return this.position != -1;
    }

    boolean isSelected() { return this.selected; }

    public int getPosition() {
        return this.position;
    }

    RowItem(int type) {
        this.viewType = type;
    }

    RowItem(int type, int position) {
        this.viewType = type;
        this.position = position;
    }
}
