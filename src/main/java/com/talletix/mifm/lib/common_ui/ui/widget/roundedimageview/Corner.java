/*
 * Annotation type naming the four corners as int constants, numbered clockwise from top-left.
 */
package com.talletix.mifm.lib.common_ui.ui.widget.roundedimageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation after compiling, but the constants remain usable.
 */
@Retention(RetentionPolicy.SOURCE)
@interface Corner {

    int TOP_LEFT = 0;
    int TOP_RIGHT = 1;
    int BOTTOM_RIGHT = 2;
    int BOTTOM_LEFT = 3;

}
