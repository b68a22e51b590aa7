package com.brivitra.patientengagement.pdfviewer.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.brivitra.patientengagement.pdfviewer.utilities.BitmapCache;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Wraps a PDF copied into the cache directory. The page count is read once, and rendered pages are
 * kept in a BitmapCache keyed by page number.
 */
public class PdfFile {
    private int pageCount;
    private BitmapCache cache;
    private File tempFile;

    public PdfFile(Context context, File file){
        // Work on a copy of the file in the cache directory.
        try {
            // A failed copy is not rethrown, so validity is decided only by the page count read
            // next.
            tempFile = File.createTempFile("PDF", null, context.getCacheDir());
            FileUtils.copy(file, tempFile);
        } catch (IOException ex) {
        }
        loadPageCount();
        cache = new BitmapCache();
    }

    /**
     * Opens a renderer just long enough to count pages. An IOException sets pageCount to 0, so
     * isValid returns false.
     */
    private void loadPageCount() {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try{
            descriptor = openDescriptor();
            renderer = createRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException ex) {
            pageCount = 0;
        } finally {
            FileUtils.closeAutoCloseable(descriptor);
            FileUtils.closeAutoCloseable(renderer);
        }
    }

    /**
     * Finds a cached page. Returns null if the page does not exist in the cache and loadIfMissing == false.
     * Otherwise will load the page if not found in the cache.
     * @param page The page to load.
     * @param loadIfMissing Whether or not to load the page if it's not found in the cache.
     * @return The cached or freshly loaded bitmap.
     */
    public Bitmap getPage(int page, boolean loadIfMissing) {
        final String key = pageKey(page);
        Bitmap bitmap = cache.get(key);
        // With loadIfMissing false only the cache is consulted. Otherwise a miss renders
        // synchronously on the calling thread.
        if (bitmap == null && loadIfMissing) {
            Bitmap[] results = getPages(page, page + 1);
            return results == null ? null : results[0];
        } else {
            return bitmap;
        }
    }

    /**
     * Loads pages inclusive of pageStart, exclusive of pageEnd. I.e. for (int i = 1; i < 5; i++) will load 4 pages,
     * starting with page 1, ending with page 4. Providing pageEnd < pageStart swaps the two bounds.
     * Async version.
     * @param pageStart First page to load inclusive
     * @param pageEnd Final page to load exclusive
     * @param callback Callback method to be called when pages are loaded.
     * @return The started async task, or null if the range is invalid
     */
    public android.os.AsyncTask getPages(int pageStart, int pageEnd, final PageLoadCallback callback) {
        // An empty range yields null rather than an empty array. Reversed bounds are swapped, e.g.
        // (5, 2) loads pages 2, 3 and 4.
        if (pageStart == pageEnd) {
            return null;
        } else if (pageStart > pageEnd) {
            return getPages(pageEnd, pageStart, callback);
        }
        // pageEnd may equal pageCount because it is exclusive. With 10 pages, (8, 10) loads pages
        // 8 and 9.
        if (pageStart < 0 || pageStart >= pageCount || pageEnd > pageCount || !tempFile.exists()) {
            return null;
        } else {
            return new android.os.AsyncTask<Integer, Void, Bitmap[]>() {
                @Override
                protected void onPostExecute(Bitmap[] bitmap) {
                    if (callback != null) {
                        callback.onPagesLoaded(bitmap);
                    }
                }

                @Override
                protected Bitmap[] doInBackground(Integer... integers) {
                    // Runs in the background and calls the synchronized overload, so concurrent
                    // loads render one at a time.
                    return getPages(integers[0], integers[1]);
                }
            }.execute(pageStart, pageEnd);
        }
    }

    /**
     * Loads pages inclusive of pageStart, exclusive of pageEnd. I.e. for (int i = 1; i < 5; i++) will load 4 pages,
     * starting with page 1, ending with page 4. Providing pageEnd < pageStart swaps the two bounds.
     * @param pageStart First page to load inclusive
     * @param pageEnd Final page to load exclusive
     * @return The raw bitmap results
     */
    public synchronized Bitmap[] getPages(int pageStart, int pageEnd) {
        if (pageStart == pageEnd) {
            return null;
        } else if (pageStart > pageEnd) {
            return getPages(pageEnd, pageStart);
        }
        if (pageStart < 0 || pageStart >= pageCount || pageEnd > pageCount) {
            return null;
        }
        // The array always matches the range length. If rendering throws partway, the later slots
        // stay null and the array is still returned.
        Bitmap[] bitmaps = new Bitmap[pageEnd - pageStart];
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            // A fresh descriptor and renderer are opened per call and closed in finally, so no
            // renderer outlives the call.
            descriptor = openDescriptor();
            renderer = createRenderer(descriptor);
            for (int i = 0; i < bitmaps.length; i++) {
                int page = pageStart + i;
                // Look up page, see if it exists. Render and add to the cache if it doesn't.
                final String key = pageKey(page);
                Bitmap bitmap = cache.get(key);
                if (bitmap == null) {
                    PdfRenderer.Page pdfPage = renderer.openPage(page);
                    // Pages are rendered at four times their point size. A 612 x 792 page gives a
                    // 2448 x 3168 ARGB_8888 bitmap of about 31 MB.
                    float ratio = 4f;
                    bitmap = Bitmap.createBitmap(Math.round(pdfPage.getWidth() * ratio), Math.round(pdfPage.getHeight() * ratio), Bitmap.Config.ARGB_8888);
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    pdfPage.close();
                    cache.put(key, bitmap);
                }
                bitmaps[i] = bitmap;
            }
        } catch (Throwable ex) {
        } finally {
            FileUtils.closeAutoCloseable(descriptor);
            FileUtils.closeAutoCloseable(renderer);
        }
        return bitmaps;
    }

    private String pageKey(int page) {
        // Keys are zero-padded, e.g. page 7 gives PdfPage0007. getPage and getPages share cache
        // entries through this key.
        return String.format("PdfPage%04d", page);
    }

    private PdfRenderer createRenderer(ParcelFileDescriptor descriptor) throws IOException {
        return new PdfRenderer(descriptor);
    }

    private ParcelFileDescriptor openDescriptor() throws IOException {
        return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isValid() {
        return pageCount > 0;
    }
}
