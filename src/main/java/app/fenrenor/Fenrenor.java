/*
 * Holds state that every activity shares for the app's lifetime: detection flags and predictions,
 * filter and UI flags, and three bitmaps (original, mask, result) that callers get only as copies.
 * Every bitmap passed to addBitmap goes into one list, so clearBitmaps can recycle them all at
 * once; after that, any of those bitmaps is unusable wherever else it is referenced. In debuggable
 * builds, start-up also makes the code cache folder read-only.
 */
package app.fenrenor;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Log;

import app.billing.RimItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Application state store for different activity.
 */
public  class Fenrenor extends Application {

    public String selectedWheelSize="0";

    public List<RimItem> filteredRims = null;
    public boolean detectionDone = false;
    public boolean isFilterApplied = false;
    public boolean sessionStarted = false;
    public boolean allowResultUpload = false;
    public boolean wheelSizeIncreased = false;
    public boolean bonusWheelOfferPending = false;
    public boolean isDemoShown = false;
    public boolean isWheelUploaded = false;
    public boolean isReplacementRunning = false;

    /**
     * May hold the same bitmap more than once, because callers add it repeatedly; clearBitmaps
     * copes with that.
     */
    public final ArrayList<Bitmap> allBitmaps = new ArrayList<Bitmap>();

    public int retryCount = 0;

    public String carPrediction = null;
    public String wheelPrediction = null;

    public String selectedRimName = null;
    public String version = null;

    public int displayIndex = 0;

    public boolean guideShown = false;

    public Bitmap originalBitmap = null;
    public Bitmap maskBitmap = null;
    public Bitmap resultBitmap = null;

    public boolean usesPngEngineInput = false;

    public final void addBitmap(Bitmap bitmap) {
        // Null and recycled bitmaps are skipped, so the list never gains an entry that cannot be
        // recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            allBitmaps.add(bitmap);
            Log.d("DEBUG", "Bitmap Added");
        }
    }

    public final Bitmap copyOriginalBitmap() {
        // Returns a new mutable copy that the caller owns, or null when the field is unset or
        // recycled; the three copy methods behave the same way.
        if (originalBitmap == null || originalBitmap.isRecycled()) return null;
        return originalBitmap.copy(originalBitmap.getConfig(), true);
    }

    public final Bitmap copyMaskBitmap() {
        if (maskBitmap == null || maskBitmap.isRecycled()) return null;
        return maskBitmap.copy(maskBitmap.getConfig(), true);
    }

    public final Bitmap copyResultBitmap() {
        if (resultBitmap == null || resultBitmap.isRecycled()) return null;
        return resultBitmap.copy(resultBitmap.getConfig(), true);
    }

    public final void clearBitmaps() {
        for (final Bitmap bmp : allBitmaps) {
            // The recycled check makes duplicates harmless: the second occurrence of a bitmap is
            // simply skipped.
            if (!bmp.isRecycled()) bmp.recycle();
        }
        allBitmaps.clear();
        Log.d("DEBUG", "All Bitmaps Cleared");
    }

    public final void setOriginalBitmap(Bitmap bitmap) {
         // A recycled bitmap is ignored and the previous value is kept; the mask and result
         // setters do the same.
         if(bitmap.isRecycled()) return;
         originalBitmap = bitmap;
    }
    public final void setMaskBitmap(Bitmap bitmap) {
         if(bitmap.isRecycled()) return;
         maskBitmap = bitmap;
    }
    public final void setResultBitmap(Bitmap bitmap) {
         if(bitmap.isRecycled()) return;
         resultBitmap = bitmap;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d("DEBUG", "Debuggable");
            getCodeCacheDir().setReadOnly();
        }
    }
}
