/*
 * Subclasses FileProvider with no changes, so it inherits all of its behaviour.
 */
package com.norvevo.tms.driver.helper;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider
{
}
