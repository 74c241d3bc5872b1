/*
 * Read-only holder for one dzikir: only the constructor, or Gson reflection, sets the four fields,
 * and the class has getters but no setters.
 */
package com.soltalor.waktusholat.model;

/**
 * One dzikir: its number, title, Arabic text and meaning.
 */
public class DzikirModel {
    /**
     * Gson in DzikirListActivity fills these fields by name from dzikir.json, so renaming a field
     * changes the JSON key it reads.
     */
    private int number;
    private String title;
    private String arabic;
    private String text;

    public DzikirModel(int number, String title, String arabic, String text) {
        this.number = number;
        this.title = title;
        this.arabic = arabic;
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getArabic() {
        return arabic;
    }

    public String getText() {
        return text;
    }
}
