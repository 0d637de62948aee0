/*
 * Walks the app's internal and external cache directories once on open to count files and bytes.
 * The button walks them again to delete, counting only files that were actually removed. Both
 * passes share fileCount and totalSize, so after cleaning these hold the deleted totals. scanFlag
 * is static and marks a clean for later visits in the process.
 */
package vip.qufenqian.cleaner.junk;

import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.Nullable;

import java.io.File;

import app.common.common.lib.ClickBinder;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.healthstepbao.R;

/** Garbage clean: totals the cache files the app can reach and deletes them. */
public class JunkActivity extends BaseActivity {
    /** 0: not cleaned yet; 1: the last visit deleted the cache files. */
    public static int scanFlag;
    public int fileCount;
    public long totalSize;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_scan);
        initTitleBar("垃圾清理", null, 0, true, 0);
        scan(false);
        setTextById(R.id.found_tv, "发现垃圾文件 " + fileCount + " 个，共 " + Formatter.formatFileSize(this, totalSize));
        setTextById(R.id.done_tv, scanFlag == 0 ? "" : "刚刚已清理");
        setTextById(R.id.action_btn, "立即清理");
        ClickBinder.bind(findViewById(R.id.action_btn), this::clean);
    }

    private void clean() {
        scan(true);
        scanFlag = 1;
        setTextById(R.id.done_tv, "已清理 " + fileCount + " 个文件，释放 " + Formatter.formatFileSize(this, totalSize));
    }

    /** Counts (and when delete is set, deletes) the files under the cache directories. */
    private void scan(boolean delete) {
        // Both totals are reset so each pass counts from zero rather than adding to the last one.
        fileCount = 0;
        totalSize = 0;
        for (File dir : new File[]{getCacheDir(), getExternalCacheDir()}) {
            walk(dir, delete);
        }
    }

    private void walk(File dir, boolean delete) {
        // getExternalCacheDir can return null when external storage is unavailable, and listFiles
        // returns null for a non-directory or on an I/O error. Either case ends this branch of the
        // walk.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, delete);
            } else {
                // The size is read before deleting, because a deleted file reports length 0.
                long size = file.length();
                // In count mode every file counts. In delete mode only removed files count, e.g. 3
                // files with 1 that cannot be deleted gives 2.
                if (!delete || file.delete()) {
                    fileCount++;
                    totalSize += size;
                }
            }
            // A directory is tried only after its contents were walked. File.delete fails without
            // an exception on a non-empty directory, so a directory still holding files stays.
            if (delete && file.isDirectory()) {
                file.delete();
            }
        }
    }
}
