/*
 * Copies the manual's bundled pages, images and stylesheets from the app assets into its private
 * storage, then shows the index page from that copy in a WebView. onCreate fixes the orientation,
 * builds the storage path and start URL, runs the three copy methods, then inflates the layout and
 * loads the page. A configuration change rebuilds the view and reloads the URL that was showing.
 * The back key steps through WebView history before the activity gets it.
 */
package jp.co.welrirel.apps.emanual2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmanualActivity extends Activity {
	private static final int BROWSE_CONTENT = 0;
	// LogCat用
	private static final boolean DEBUG = false;
	private static final String TAG = "Emanual";

	private static String Index = null;
	private static String FirstUrl = null;

    WebView webview;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// 縦画面・横画面対応
        Configuration config = getResources().getConfiguration();
        // Locks the activity to the orientation it had at creation. Any value other than landscape
        // or portrait leaves the request unchanged.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向き
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦向き
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // IndexPathを設定する
        Index = getFilesDir().getPath() ;
        Log.d(TAG, "Index = "+Index);  // IndexPathログ出力
		FirstUrl = "file://" + Index + "/00_0index.html";

        // コンテンツアセットよりファイルコピー処理
        copyAsset3(Index) ;
        copyAsset2(Index) ;
        copyAsset1(Index) ;

        // The layout must be inflated before findViewById, otherwise webview would be null.
        setContentView(R.layout.main);

        webview = findViewById(R.id.webView1);

        // 目次表示用URLからのURLロード
        webview.loadUrl(FirstUrl);

        // 表示画面を60%表示に设定
    	webview.setInitialScale(60);

        // リンクをクリックした時になるべく新しい画面を出さないようにするルーチン
        webview.setWebViewClient(new WebViewClient() {
        });

    }

    //  コンフィグレーション変更時処理
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);

    	// 表示中のURL取得
       	String NowUrl = webview.getUrl() ;
    	// Viewの再構築
        setContentView(R.layout.main);
        // The re-inflated WebView starts with empty history, so the URL read just before is
        // reloaded. Earlier back history is lost.
        webview = findViewById(R.id.webView1);
        // URLの再ロード
        webview.loadUrl(NowUrl);
		// 表示画面を60%表示に设定
    	webview.setInitialScale(60);
    }

    // 必要なファイルをコピーするプログラム
    private void copyAsset1(String index) {
		try {
			Log.d(TAG, "Copy Asset to "+index);
			// The list names both files and subdirectories. If it is null or empty, an error is
			// logged and nothing is copied.
			String[] filelist = getResources().getAssets().list("files"); // filesフォルダ配下のファイルリスト取得
			if (( filelist == null )||( filelist.length == 0 )) {
				Log.e(TAG,"Error filelist");
				return;
			}

			// asset配下のファイルのリストからファイルをコピーする。
			AssetManager as = getResources().getAssets();
			for (String file : filelist) {
				// Subfolders (img, build) are listed too: copyAsset2 and copyAsset3 copy them.
				if (as.list("files/"+file).length > 0) continue;
				// Try-with-resources closes both streams even when a read or write fails.
				// openFileOutput writes into the same directory Index names.
				try (
				// コピー元
				InputStream is = as.open("files/"+file);
				// コピー先
				FileOutputStream fo = openFileOutput(file, MODE_WORLD_READABLE);
				) {
				// read returns -1 at end of stream. Only n bytes are written each pass, so a
				// 10000-byte file goes out as 8192 bytes, then 1808.
				byte[] buf = new byte[8192];
		        while (true) {
		            final int n = is.read(buf);
		            if (-1 == n) break;
		            fo.write(buf, 0, n);
		        }

				}
			}
		} catch (FileNotFoundException e) {
			// A failure on one file ends the whole loop, so any files after it are not copied.
			Log.e(TAG,e.toString());
		} catch (IOException e) {
			Log.e(TAG,e.toString());
		}
    }

    // 必要なファイルをコピーするプログラム imgフォルダ用
    private void copyAsset2(String index) {
		try {
			Log.d(TAG, "Copy Asset img to "+index);
			// mkdirs also creates missing parent folders, and the copy depends on this folder
			// existing.
			File dir = new File(this.getApplicationInfo().dataDir + "/files/img");
			if ( dir.exists() == false ) {
				dir.mkdirs();
			}

			String[] filelist = getResources().getAssets().list("files/img"); // files/imgフォルダ配下のファイルリスト取得
			if (( filelist == null )||( filelist.length == 0 )) {
				Log.e(TAG,"Error filelist");
				return;
			}

			// asset配下のファイルのリストからファイルをコピーする。
			AssetManager as = getResources().getAssets();
			for (String file : filelist) {
				try (
				// コピー元
				InputStream is = as.open("files/img/"+file);
				// コピー先
			    OutputStream o = new FileOutputStream(dir+"/"+file,false);
				) {
			    byte[] buf = new byte[8192];
		        while (true) {
		            final int n = is.read(buf);
		            if (-1 == n) break;
		            o.write(buf, 0, n);
		        }

				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG,e.toString());
		} catch (IOException e) {
			Log.e(TAG,e.toString());
		}
    }

    // 必要なファイルをコピーするプログラム css
    private void copyAsset3(String index) {
		try {
			Log.d(TAG, "Copy Asset to "+index);
			// The nested build/css path needs mkdirs, which creates build as well.
			File dir = new File(this.getApplicationInfo().dataDir + "/files/build/css");
			if ( dir.exists() == false ) {
				dir.mkdirs();
			}
			String[] filelist = getResources().getAssets().list("files/build/css"); // files/build/cssフォルダ配下のファイルリスト取得
			if (( filelist == null )||( filelist.length == 0 )) {
				Log.e(TAG,"Error filelist");
				return;
			}

			// asset配下のファイルのリストからファイルをコピーする。
			AssetManager as = getResources().getAssets();
			for (String file : filelist) {
				try (
				// コピー元
				InputStream is = as.open("files/build/css/"+file);
				// コピー先
			    OutputStream o = new FileOutputStream(dir+"/"+file);
				) {
			    byte[] buf = new byte[8192];
		        while (true) {
		            final int n = is.read(buf);
		            if (-1 == n) break;
		            o.write(buf, 0, n);
		        }

				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG,e.toString());
		} catch (IOException e) {
			Log.e(TAG,e.toString());
		}
    }

    //　戻るボタンが押された時にWebViewの履歴を戻る処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while the page has history. Otherwise default handling runs,
        // which normally closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
            return super.onKeyDown(keyCode, event);
    }
}
