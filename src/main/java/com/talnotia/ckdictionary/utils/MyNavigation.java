package com.talnotia.ckdictionary.utils;

/**
 * Joins the pages: the host activity receives the tapped entry, the detail page shows it.
 */
public class MyNavigation {

    public interface MyNavigationDef {
        void setDefinition(WordItem item);
    }

    public interface MyNavigationDetail {
        void setDetail(WordItem item);
    }
}
