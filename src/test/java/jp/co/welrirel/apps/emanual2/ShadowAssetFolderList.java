package jp.co.welrirel.apps.emanual2;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Test host fix: Android lists an asset folder's own files and subfolders, as in files: 00_0index.html,
 * build, img. Robolectric lists each file below a subfolder by its path instead (build/css/manual.css),
 * so this lists the subfolder's name once in its place.
 */
@Implements(AssetManager.class)
public class ShadowAssetFolderList extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] list = ShadowArscAssetManager14.nativeList(ptr, path);
        return list == null ? null : Arrays.stream(list).map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
    }
}
