package com.ralroza.sketch.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralroza.sketch.draw.MyPath;
import com.ralroza.sketch.draw.PaintOptions;
import com.ralroza.sketch.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class implements Parcelable. Each object of this class represents for a sketch object.
 *
 * @see Parcelable
 */
public class Sketch implements Parcelable, Comparable<Sketch> {

    /**
     * ID_NONE marks a sketch with no database row; ID_ADS marks a list placeholder that is never
     * stored.
     */
    public static final int ID_NONE = -1;
    public static final int ID_ADS = -2;

    public static final Creator<Sketch> CREATOR = new Creator<Sketch>() {
        @Override
        public Sketch createFromParcel(Parcel in) {
            return new Sketch(in);
        }

        @Override
        public Sketch[] newArray(int size) {
            return new Sketch[size];
        }
    };

    private long id;
    /**
     * background blob data
     */
    private byte[] bitmapBlob;
    /**
     * paths blob data
     */
    private byte[] pathsBlob;
    private String title;
    private long dateModified;

    public Sketch() {
        this(ID_NONE, new byte[0], new byte[0], "", Calendar.getInstance().getTimeInMillis());
    }

    private Sketch(long id, byte[] bitmapBlob, byte[] pathsBlob, String title, long dateModified) {
        this.id = id;
        // Null blobs become empty arrays here, but the setters store null as given.
        this.bitmapBlob = bitmapBlob == null ? new byte[0] : bitmapBlob;
        this.pathsBlob = pathsBlob == null ? new byte[0] : pathsBlob;
        this.title = TextUtils.isEmpty(title) ? "" : title;
        this.dateModified = dateModified;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected Sketch(Parcel in) {
        id = in.readLong();
        bitmapBlob = in.createByteArray();
        pathsBlob = in.createByteArray();
        title = in.readString();
        dateModified = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByteArray(bitmapBlob);
        dest.writeByteArray(pathsBlob);
        dest.writeString(title);
        dest.writeLong(dateModified);
    }

    /**
     * @return the ID of sketch in the local database.
     */
    public long getId() {
        return id;
    }

    /**
     * @param id set ID by the temporary when the object is added to the database.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the sketch background as blob data.
     */
    public byte[] getBitmapBlob() {
        return bitmapBlob;
    }

    /**
     * @return the sketch background as bitmap.
     */
    public Bitmap getBitmap() {
        return Utils.blobToBitmap(bitmapBlob);
    }

    /**
     * Load the full sketch image to the ImageView in background.
     * @param imageView the sketch image will be added.
     */
    public void loadBitmap(ImageView imageView) {
        // The outer post waits for the view to be laid out so its width and height are known.
        // Rendering then runs on a worker thread, and the result is posted back to the UI thread.
        imageView.post(() -> new Thread(() -> {
            Bitmap bitmap = getFullImage(
                    imageView.getWidth(),
                    imageView.getHeight()
            );
            imageView.post(() -> imageView.setImageBitmap(bitmap));
        }).start());
    }

    /**
     * Get sketch version is full of the background and all the paths.
     *
     * @param bitmapWidth  the horizontal pixel size.
     * @param bitmapHeight the vertical pixel size.
     * @return the bitmap being the sketch version.
     */
    public Bitmap getFullImage(int bitmapWidth, int bitmapHeight) {
        Bitmap background = getBitmap();
        LinkedHashMap<MyPath, PaintOptions> pathsMap = getPaths();

        Bitmap mutableBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawColor(Color.WHITE);

        RectF to = new RectF(0, 0, bitmapWidth, bitmapHeight);
        // from starts at the origin, so the union of path bounds always includes (0,0). For
        // example, one path with bounds (10,10,50,50) and stroke width 5 gives from = (0,0,55,55).
        RectF from = new RectF(0, 0, 0, 0);
        Matrix matrix = new Matrix();
        if (pathsMap != null) {
            for (Map.Entry<MyPath, PaintOptions> pathEntry : pathsMap.entrySet()) {
                float strokeWidth = pathEntry.getValue().getStrokeWidth();
                RectF bounds = pathEntry.getKey().getBounds();
                // Each path's bounds are widened by its stroke width so thick strokes are not
                // clipped at the edges.
                bounds.left -= strokeWidth;
                bounds.right += strokeWidth;
                bounds.top -= strokeWidth;
                bounds.bottom += strokeWidth;

                if (from.left > bounds.left) from.left = bounds.left;
                if (from.right < bounds.right) from.right = bounds.right;
                if (from.top > bounds.top) from.top = bounds.top;
                if (from.bottom < bounds.bottom) from.bottom = bounds.bottom;
            }
        }
        // CENTER scales uniformly, so the drawing keeps its aspect ratio and is centred in the
        // output.
        matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
        if (background != null) {
            RectF dst = new RectF();
            // The background rectangle is centred on the origin before the same matrix is applied
            // to it.
            dst.left = -background.getWidth() / 2f;
            dst.right = background.getWidth() / 2f;
            dst.top = -background.getHeight() / 2f;
            dst.bottom = background.getHeight() / 2f;
            if (background.getWidth() == 1 && background.getHeight() == 1) {
                dst.set(canvas.getClipBounds());
            } else {
                matrix.mapRect(dst);
            }
            canvas.drawBitmap(background, null, dst, null);
        }
        // The matrix is set only after the background is drawn, so the background is placed by dst
        // alone.
        canvas.setMatrix(matrix);
        if (pathsMap != null) {
            for (Map.Entry<MyPath, PaintOptions> pathEntry : pathsMap.entrySet()) {
                int color = pathEntry.getValue().getColor();
                int alpha = pathEntry.getValue().getAlpha();
                float strokeWidth = pathEntry.getValue().getStrokeWidth();

                // A fresh Paint per path, so each stroke gets only its own color, alpha and width.
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setColor(color);
                // setAlpha comes after setColor, because setColor also overwrites the alpha.
                paint.setAlpha(alpha);
                paint.setStrokeWidth(strokeWidth);

                canvas.drawPath(pathEntry.getKey(), paint);
            }
        }

        return mutableBitmap;
    }

    /**
     * @param bitmapBlob set the background, as blob data, for the sketch
     */
    public void setBitmapBlob(byte[] bitmapBlob) {
        this.bitmapBlob = bitmapBlob;
    }

    /**
     * @param bitmap a bitmap to convert as blob data for the sketch
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmapBlob(bitmap != null ? Utils.bitmapToBlob(bitmap) : new byte[0]);
    }

    /**
     * @return the blob being paths list data
     */
    public byte[] getPathsBlob() {
        return pathsBlob;
    }

    /**
     * @return the paths list map after converting from blob data
     */
    public LinkedHashMap<MyPath, PaintOptions> getPaths() {
        return Utils.blobToPaths(pathsBlob);
    }

    /**
     * @param pathsBlob set the paths digested as blob data
     */
    public void setPathsBlob(byte[] pathsBlob) {
        this.pathsBlob = pathsBlob;
    }

    /**
     * @param pathMap the LinkedHashMap to set for the sketch
     */
    public void setPaths(LinkedHashMap<MyPath, PaintOptions> pathMap) {
        setPathsBlob(Utils.pathsToBlob(pathMap));
    }

    /**
     * @return the title set for the sketch.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the title, if it exists, otherwise "Sketch <date>"
     */
    public String getTitleByDate() {
        // An empty title falls back to "Sketch " plus the modified date in the short locale
        // format.
        return TextUtils.isEmpty(title) ? "Sketch " + SimpleDateFormat
                .getDateInstance(SimpleDateFormat.SHORT).format(dateModified) :
                title;
    }

    /**
     * @param title set the title for the sketch
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the last update date
     */
    public long getDateModified() {
        return dateModified;
    }

    /**
     * @param dateModified set the date when the object is created or updated data.
     */
    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * The ID is set to ID_ADS only for the sketch being a view component in a list.
     *
     * @return whether the sketch is set to ID_ADS or not
     */
    public boolean isAds() {
        return id == ID_ADS;
    }

    /**
     * Create a sketch as a simple component.
     *
     * @return the sketch ID set up to ID_ADS
     */
    public static Sketch ads() {
        Sketch sketch = new Sketch();
        sketch.setId(ID_ADS);
        return sketch;
    }

    /**
     * Supports for sorting for list. This object is newer when the date is larger
     *
     * @param o the sketch to compare
     * @return -1 if only this sketch is a view component, 1 if only the other one is, 0 if both
     *         are. Otherwise compare the date between two sketches, newer first
     *
     * @see Comparable
     * @see #isAds()
     */
    @Override
    public int compareTo(Sketch o) {
        // Ad placeholders sort before real sketches; real sketches are ordered newest first.
        if (isAds()) return o.isAds() ? 0 : -1;
        else if (o.isAds()) return 1;
        return Long.compare(o.dateModified, dateModified);
    }

    @Override
    public String toString() {
        return "Sketch{" +
                "id=" + id +
                ", bitmap=" + Arrays.toString(bitmapBlob) +
                ", paths=" + Arrays.toString(pathsBlob) +
                ", title='" + title + '\'' +
                ", dateModified=" + dateModified +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sketch sketch = (Sketch) o;
        return id == sketch.id &&
                dateModified == sketch.dateModified &&
                Arrays.equals(bitmapBlob, sketch.bitmapBlob) &&
                Arrays.equals(pathsBlob, sketch.pathsBlob) &&
                Objects.equals(title, sketch.title);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes blob contents, matching equals, which compares the blobs with
        // Arrays.equals.
        int result = Objects.hash(id, title, dateModified);
        result = 31 * result + Arrays.hashCode(bitmapBlob);
        result = 31 * result + Arrays.hashCode(pathsBlob);
        return result;
    }

    /**
     * @return the file name to export an external file to store in the local device
     *
     * @see #getExportFile(Context, boolean)
     */
    public String getExportFileName() {
        // Slashes become dashes so a date-based title stays one file name and does not create
        // subdirectories.
        return getTitleByDate()
                .replace("/", "-")
                .replace("\\", "-") + ".jpg";
    }

    /**
     * Get the external file to store in the local device
     *
     * @param context the calling application context
     * @param isPublic save the file to the directory shared by all users.
     *                 Otherwise, it should be stored inside the app memory.
     *
     * @return the file that is going to be stored.
     */
    public File getExportFile(Context context, boolean isPublic) {
        File directory;
        if (isPublic) {
            // external files shared for all users
            directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/" +
                    context.getPackageName() + "/Sketches/");
        } else {
            // only for this application
            directory = context.getExternalFilesDir("sketches");
        }

        // make sure the directory (and especially its parent) exists
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }

        String fileName = getTitleByDate()
                .replace("/", "-")
                .replace("\\", "-") + ".jpg";

        // Adds a counter until the name is unused. For a title "Tree", the names tried are
        // "Tree.jpg", then "Tree (1).jpg", then "Tree (2).jpg".
        int count = 0;
        while (new File(directory, fileName).exists()) {
            fileName = getTitleByDate()
                    .replace("/", "-")
                    .replace("\\", "-") + " (" + (++count) + ").jpg";
        }
        return new File(directory, fileName);
    }

}
