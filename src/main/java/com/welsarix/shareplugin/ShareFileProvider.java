/*
 * Inherits all behaviour from FileProvider unchanged and adds no members.
 */
package com.welsarix.shareplugin;

import androidx.core.content.FileProvider;

public final class ShareFileProvider extends FileProvider {
}
