/*
 * An immutable holder of a delimiter, a url and an optional stat name, all set once in the
 * constructor. The fields are final, so changing a link means building a new instance.
 */
package com.calldorado.optin.model;

/**
 * A link for Utils.highlightLinks: the text between two delimiters opens the url, and a click
 * sends the stat buttonClickedName unless it is null.
 */
public class LinkifyModel {

    private final String delimiter;
    private final String url;
    private final String buttonClickedName;

    public LinkifyModel(String delimiter, String url, String buttonClickedName) {
        this.delimiter = delimiter;
        this.url = url;
        this.buttonClickedName = buttonClickedName;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public String getUrl() {
        return url;
    }

    public String getButtonClickedName() {
        return buttonClickedName;
    }
}
