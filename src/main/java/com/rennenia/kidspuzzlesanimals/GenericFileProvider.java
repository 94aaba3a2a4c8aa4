/*
 * Subclasses androidx FileProvider without overriding anything, so it inherits all of
 * FileProvider's behavior unchanged.
 */
package com.rennenia.kidspuzzlesanimals;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
