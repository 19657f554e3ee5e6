/*
 * Subclasses the support library FileProvider without adding or overriding any behaviour.
 */
package com.ralrevik.ledong.push;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
