package app.core.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a PDF file page under page with the platform's PdfRenderer; each page is drawn at the
 * screen's width when it scrolls into view. A non-zero noScreenshot keeps the window out of
 * screenshots and recordings.
 */
public class PdfViewer extends AppCompatActivity {
    public PdfRenderer renderer;

    public static void open(Context context, Uri uri, int noScreenshot) {
        context.startActivity(new Intent(context, PdfViewer.class).setData(uri).putExtra("noScreenshot", noScreenshot));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("noScreenshot", 0) != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The data uri must be set; open() always sets it.
        Uri uri = getIntent().getData();
        setTitle(uri.getLastPathSegment());
        try {
            // The renderer owns the opened descriptor and closes it in close(). A failed open
            // leaves renderer null and finishes.
            renderer = new PdfRenderer(getContentResolver().openFileDescriptor(uri, "r"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开文件失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        RecyclerView pages = new RecyclerView(this);
        pages.setBackgroundColor(Color.LTGRAY);
        pages.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set only once the renderer is open, so getItemCount can use it.
        pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView page = new ImageView(parent.getContext());
                page.setAdjustViewBounds(true);
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(renderPage(position));
            }

            @Override
            public int getItemCount() {
                return renderer.getPageCount();
            }
        });
        setContentView(pages);
    }

    /** The page on white, scaled to the screen's width. */
    public Bitmap renderPage(int index) {
        // PdfRenderer allows one open page at a time; closing each here lets the next bind open
        // its own.
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Example: 1080 pixels wide and a 612x792 page give 1397 high; max keeps extreme pages
            // from a zero height.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
            // Pages draw only their own content, so the bitmap starts white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // null after a failed open.
        if (renderer != null) {
            renderer.close();
        }
    }
}
