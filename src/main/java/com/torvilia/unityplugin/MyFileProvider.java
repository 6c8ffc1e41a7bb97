/*
 * Subclasses the support FileProvider and adds no behaviour of its own.
 */
package com.torvilia.unityplugin;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public MyFileProvider() {
        super();
    }
}
