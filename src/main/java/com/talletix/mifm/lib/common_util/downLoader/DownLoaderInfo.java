/*
 * Holds the names of files currently downloading, shared by all download tasks.
 */
package com.talletix.mifm.lib.common_util.downLoader;

import java.util.ArrayList;
import java.util.List;

class DownLoaderInfo {
        static List<String> downloadlist =  new ArrayList<String>();
}
