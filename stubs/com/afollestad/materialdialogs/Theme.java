package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs' Theme: a light or a dark dialog.
 */
public enum Theme {
    LIGHT,
    DARK
}
