/*
 * Holds a brand's id and name plus a local check flag. Only the flag has a setter, and toString
 * leaves the flag out.
 */
package cn.com.selvedex.app.model;

/**
 * A bike brand. selected is only the check state of the brand list screen; toString gives the name
 * that spinners show.
 */
public class Brand {

    private long brand_id;
    private String name;
    /**
     * Defaults to false until setSelected changes it.
     */
    private boolean selected;

    public long getBrand_id() {
        return brand_id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
