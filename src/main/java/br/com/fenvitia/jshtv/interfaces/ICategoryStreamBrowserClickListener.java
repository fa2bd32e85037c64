package br.com.fenvitia.jshtv.interfaces;

/** Notified when a category is clicked in the stream browser's category list. */
public interface ICategoryStreamBrowserClickListener {
    void clicked(String categoryName);
}
