/*
 * Shows one page of a PDF at a time as a bitmap in a zoomable image view, with previous and next
 * buttons. The file is opened when the fragment attaches, and the descriptor, renderer and current
 * page are kept in fields until onDestroy closes them. onViewCreated wires the views and renders
 * the saved page, or page 0. Each render closes the old page, opens and draws the new one, then
 * refreshes the buttons.
 */
package ru.obvador.foreman.tools.pdf_util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.custom.TouchImageView;

public class PDFRenderFragment extends Fragment {
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer pdfRenderer;
    /**
     * PdfRenderer allows only one page to be open at a time, so renderPage closes this one before
     * opening another.
     */
    public PdfRenderer.Page currentPage;
    public TouchImageView imageView;
    public Button previousButton;
    public Button nextButton;

    /**
     * Sets up the zoomable image view and the navigation buttons,
     * then renders the saved page (or the first one).
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = new TouchImageView(getActivity());
        imageView.setMaxZoom(3f);


        imageView.setBackgroundResource(R.color.white);

        // The layout's ImageView is a placeholder: the zoomable view takes its slot at the same
        // child index and with the same layout params, so its position and size are kept.
        ImageView fileImageView = view.findViewById(R.id.image);
        ViewGroup imageParent = (ViewGroup) fileImageView.getParent();
        int imageIndex = imageParent.indexOfChild(fileImageView);
        imageParent.removeView(fileImageView);
        imageParent.addView(imageView, imageIndex, fileImageView.getLayoutParams());
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);

        previousButton.setOnClickListener(createNavListener(-1));
        nextButton.setOnClickListener(createNavListener(1));

        int page = 0;
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("current_page", 0);
        }
        renderPage(page);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        try {
            closeRenderer();
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        super.onDestroy();
    }

    /**
     * Opens the PDF file from the work folder
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void openPdf(Activity activity) throws IOException {
        // The path is the external storage root, then "PROrab", then the smeta_work string, with a
        // fixed file name inside. If the file is missing, open throws, and onAttach handles that.
        File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/PROrab/" + getActivity().getString(R.string.smeta_work) + "/");
        File file = new File(pdfFolder, "Кухня.pdf");
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        pdfRenderer = new PdfRenderer(fileDescriptor);
    }

    /**
     * The returned listener reads the open page's index and shows the page before it for a
     * negative value, or the page after it otherwise. A page must already be rendered when the
     * listener fires.
     */
    public final View.OnClickListener createNavListener(final int value) {
        return new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (value < 0)
                    showPage(PDFRenderFragment.this, getCurrentPage(PDFRenderFragment.this).getIndex() - 1);
                else showPage(PDFRenderFragment.this, getCurrentPage(PDFRenderFragment.this).getIndex() + 1);
            }
        };
    }

    public static PdfRenderer.Page getCurrentPage(PDFRenderFragment pdfRenderFragment) {
        return pdfRenderFragment.currentPage;
    }

    public static void showPage(PDFRenderFragment pdfRenderFragment, int index) {
        pdfRenderFragment.renderPage(index);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void closeRenderer() throws IOException {
        // The page is closed before its renderer, and the renderer before the descriptor it reads
        // from.
        if (null != currentPage)
            currentPage.close();

        if (null != pdfRenderer)
            pdfRenderer.close();
        if (null != fileDescriptor)
            fileDescriptor.close();
    }

    /**
     * Display page at index
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void renderPage(int index) {
        // An index at or past the page count leaves the current page shown. With three pages,
        // renderPage(3) returns here and page 2 stays open.
        if (null == pdfRenderer || pdfRenderer.getPageCount() <= index) return;
        if (null != currentPage)
            currentPage.close();

        currentPage = pdfRenderer.openPage(index);

        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(
                currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // A null clip and a null transform draw the whole page scaled to fill the bitmap, which
        // here is the page's own size.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        imageView.setImageBitmap(bitmap);

        updateControls();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void updateControls() {
        // With four pages at index 3, previous is enabled because 3 is not 0, and next is disabled
        // because 3 + 1 < 4 is false.
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        previousButton.setEnabled(0 != index);
        nextButton.setEnabled(index + 1 < pageCount);
        getActivity().setTitle(getString(R.string.app_name));
    }

    /**
     * Use onSaveInstanceState to record the page (Which page is being rendered)
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != currentPage)
            outState.putInt("current_page", currentPage.getIndex());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On failure the error is reported and logged and the host activity is finished.
        // pdfRenderer then stays null, so renderPage returns without drawing.
        try {
            openPdf(activity);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i("Fragment", "Error occurred!");
            Log.e("Fragment", e.getMessage());
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdfrender, container, false);
    }
}
