package unnamed;

/**
 * A drawer row: icon resource (-1 for a group header), title resource and an optional app link.
 */
public class MenuEntry {
    private int iconRes;
    private int title;
    private String link;

    public MenuEntry(int iconRes, int title, String link) {
        this.iconRes = iconRes;
        this.title = title;
        this.link = link;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
