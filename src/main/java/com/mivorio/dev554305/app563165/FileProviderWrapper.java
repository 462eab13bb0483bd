/*
 * Exposes the support library's FileProvider under this app's own class name.
 */
package com.mivorio.dev554305.app563165;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
