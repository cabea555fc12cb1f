/*
 * Opens a chapter resource and lets the user annotate it. onCreate reads the resource, book and
 * chapter ids from the intent, decides whether annotation is allowed, and picks loadPdf or
 * loadHtml by the fileType extra; each of those tries a local copy first and falls back to the
 * server. The toolbar button pulls the WebView's current selection through evaluateJavascript into
 * onTextSelected, which looks the passage up with heldNote and opens NotesBottomSheetFragment; the
 * sheet answers through onNew or onUpdate, which send the note or queue it. The notes button opens
 * ReadNotesActivity, and an OK result from it is passed back before this screen closes.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.AnnotationSync;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.NetworkChecker;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.NotesBottomSheetFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader: shows one reading resource of a chapter (HTML, or a PDF sent base64-encoded), lets
 * the user highlight a selected passage with a note (a passage that already has one opens that
 * note to edit), and lists the notes and highlights of the resource. Notes are saved on the
 * server; when that fails they wait in the local annotation queue, which AnnotationSync.syncPending
 * sends later.
 */
public class ReadChapterActivity extends BaseActivity implements NotesBottomSheetFragment.OnNoteEditListener {
    private static final String TAG = "ReadChapterActivity";
    private static final int READ_ACTIVITY_REQUEST = 107;
    /**
     * Run inside the page, this yields the current selection as text; the WebView hands that
     * result back JSON-encoded, and onTextSelected undoes the encoding.
     */
    private static final String SELECTION_JS = "window.getSelection().toString()";

    /**
     * These are not private because ButterKnife.bind in onCreate assigns them, and its generated
     * binding cannot reach private fields; they stay null until that call.
     */
    ImageView btnTextFormat;
    ImageView btnNotes;
    LinearLayout layoutHighlights;

    private WebView readerWebView;
    private AVLoadingIndicatorView readerLoader;
    /**
     * Read from the intent in onCreate. resId keys the local HTML file, the PDF cache file, the
     * stored PDF and the notes; resLink names the HTML file and goes with the PDF request.
     */
    private String resId;
    private String resLink;
    private String bookId;
    private String chapterId;
    /**
     * The passage last taken from the WebView; saveNote stores it as the new note's quote.
     */
    private String selectedQuote;
    /** The held note that the note sheet is editing, or null while it takes a new highlight. */
    private JSONObject editedNote;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_chapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which must already have set the layout, because
        // ButterKnife looks the views up in it.
        ButterKnife.bind(this);
        resId = getIntent().getStringExtra(WonderPublishApp.keyId);
        resLink = getIntent().getStringExtra(WonderPublishApp.keyResLink);
        WonderBook book = (WonderBook) getIntent().getSerializableExtra("book");
        // A serialized book extra wins; without one, the id comes from the plain bookId extra.
        bookId = book != null ? book.getID() : getIntent().getStringExtra("bookId");
        chapterId = getIntent().getStringExtra("chapterId");
        // With no chapterId extra, the chapter is taken from the book by its selectedChapter
        // index, which defaults to 0 and is checked against the list size. For example,
        // selectedChapter 2 in a book of 5 chapters gives the third chapter's id, while 5 leaves
        // chapterId null.
        if (chapterId == null && book != null && book.getChapters() != null
                && getIntent().getIntExtra("selectedChapter", 0) < book.getChapters().size()) {
            chapterId = book.getChapters().get(getIntent().getIntExtra("selectedChapter", 0)).getID();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(WonderPublishApp.keyResName));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        readerLoader = findViewById(R.id.readerLoader);
        readerWebView = findViewById(R.id.readerWebView);
        // JavaScript must be on for SELECTION_JS to run. The plain WebViewClient keeps followed
        // links inside this WebView instead of handing them to a browser.
        readerWebView.getSettings().setJavaScriptEnabled(true);
        readerWebView.setWebViewClient(new WebViewClient());

        // Notes and highlights belong to the user's own copy of the book.
        boolean readOnly = getIntent().getBooleanExtra("shopView", false) || getIntent().getBooleanExtra("onlyReadAccess", false);
        layoutHighlights.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        // The result arrives later, on the main thread, through onTextSelected.
        btnTextFormat.setOnClickListener(v -> readerWebView.evaluateJavascript(SELECTION_JS, this::onTextSelected));
        btnNotes.setOnClickListener(v -> openNotes());
        // holdNotes refreshes the local notes that heldNote searches; read-only views skip that
        // refresh.
        if (!readOnly) {
            holdNotes();
        }

        // Any other fileType, including a missing extra, is treated as HTML; the pdf match ignores
        // case.
        if ("pdf".equalsIgnoreCase(getIntent().getStringExtra("fileType"))) {
            loadPdf();
        } else {
            loadHtml();
        }
    }

    /**
     * A downloaded copy (saved by the book download as .BooksMojo/resId_resLink) is read unless the
     * resource was updated since; otherwise the HTML is fetched.
     */
    private void loadHtml() {
        File local = new File(getExternalFilesDir(null) + "/.BooksMojo/" + resId + "_" + resLink);
        // The updated extra forces a fresh fetch even when a copy exists. A copy that cannot be
        // read is logged, and the method falls through to the network.
        if (local.exists() && !getIntent().getBooleanExtra("updated", false)) {
            try {
                showHtml(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
                return;
            } catch (Exception e) {
                Log.e(TAG, "Could not read " + local, e);
            }
        }
        // Fetched HTML is shown but never written to the local file, so without a download the
        // next open fetches again.
        readerLoader.smoothToShow();
        String url = ApiEndpoints.contentBaseUrl + ApiEndpoints.API_GET_HTMLS_FILE_RES_ID_QUERY + resId;
        VolleyHelper.getInstance(this).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                readerLoader.smoothToHide();
                showHtml(response);
            }

            @Override
            public void onError(String error, int statusCode) {
                readerLoader.smoothToHide();
                Utils.showErrorToast(ReadChapterActivity.this, statusCode);
            }
        });
    }

    private void showHtml(String html) {
        // Using the content base URL lets relative links and images in the HTML resolve against
        // the content server.
        readerWebView.loadDataWithBaseURL(ApiEndpoints.contentBaseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * The encoded PDF is kept in the local epub table, so a PDF opened once also opens offline.
     */
    private void loadPdf() {
        // The database is opened and closed around each single call, here and in the other
        // helpers, so no handle stays open across callbacks.
        LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        dataSource.openDatabase();
        String stored = dataSource.readEpubContent(resId);
        dataSource.close();
        // An empty stored value means nothing was saved for this resource; as in loadHtml, the
        // updated extra forces a refetch.
        if (!stored.isEmpty() && !getIntent().getBooleanExtra("updated", false)) {
            showPdf(stored);
            return;
        }
        readerLoader.smoothToShow();
        new ChapterApi().getPdfData(resLink, resId, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                readerLoader.smoothToHide();
                String data = jsonObject.optString("data");
                LibraryDataSource dataSource = new LibraryDataSource(ReadChapterActivity.this, "WonderLibraryUserDB");
                dataSource.openDatabase();
                // The data is stored before it is decoded, so it is kept even if showPdf then
                // fails to render it.
                dataSource.saveEpubContent(resId, data);
                dataSource.close();
                showPdf(data);
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                readerLoader.smoothToHide();
                Utils.showErrorToast(ReadChapterActivity.this, statusCode);
            }
        });
    }

    private void showPdf(String base64) {
        // The PDF appears as page images in a scroll view, in place of the WebView.
        readerWebView.setVisibility(View.GONE);
        findViewById(R.id.pdfScrollView).setVisibility(View.VISIBLE);
        LinearLayout pages = findViewById(R.id.pdfPages);
        // The PDF is decoded into the cache dir as resId.pdf, replacing any earlier file, because
        // PdfRenderer needs a seekable file descriptor.
        File pdf = new File(getCacheDir(), resId + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Could not store the pdf", e);
            // Bad base64 or a failed write is only logged; the page area stays empty and no toast
            // is shown.
            return;
        }
        // Each page is scaled to the screen width and keeps its aspect ratio. A 612 by 792 page on
        // a 1080 pixel wide screen gives a 1080 by 1397 bitmap (1080 × 792 = 855360, divided by
        // 612 and truncated).
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next is opened, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // The bitmap is filled white first because render draws only the page content;
                    // otherwise transparent areas would show whatever lies behind.
                    bitmap.eraseColor(0xFFFFFFFF);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(this);
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    pages.addView(pageView);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not open the pdf", e);
            Toast.makeText(this, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the selected passage as the JSON string the WebView returns, and opens the note
     * sheet for it.
     */
    void onTextSelected(String selectionJson) {
        try {
            // The selection arrives as a JSON string literal, quotes and escapes included.
            // Wrapping it in brackets makes a one-element array whose first item is the unescaped
            // text: a quoted hello gives hello. Input that does not parse becomes empty.
            selectedQuote = new JSONArray("[" + selectionJson + "]").optString(0);
        } catch (JSONException e) {
            selectedQuote = "";
        }
        // An empty or whitespace-only selection stops here with a hint.
        if (selectedQuote.trim().isEmpty()) {
            Toast.makeText(this, "Select the text to highlight first", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A passage that already carries a note opens that note with its text, for editing.
            editedNote = heldNote(selectedQuote);
            // The sheet answers through onNew or onUpdate, which rely on selectedQuote and
            // editedNote as set just above.
            NotesBottomSheetFragment.showWithAnnotation(getSupportFragmentManager(),
                    editedNote != null ? editedNote : new JSONObject().put("quote", selectedQuote), this);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onNew(String text) {
        // A new note always takes selectedQuote as its quote.
        saveNote(text);
    }

    @Override
    public void onUpdate(String text) {
        // The held note is changed in place with the new text, so that same object is what gets
        // sent or queued.
        JSONObject note = editedNote;
        try {
            note.put("text", text);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        // Offline, the update goes straight to the queue with action update; online, a failed
        // request is queued the same way through savedOrQueued.
        if (!new NetworkChecker().isNetworkAvailable(this)) {
            queueNote(note, "update");
            return;
        }
        // The note's own id picks the server annotation to change.
        new AnnotationSync().updateAnnotation(note.optString("id"), resId, bookId, null, note, savedOrQueued(note, "update"));
    }

    @Override
    public void onDismiss() {
    }

    private void saveNote(String text) {
        JSONObject annotation = new JSONObject();
        try {
            // A new annotation carries only quote, text and empty ranges and tags arrays, with no
            // id.
            annotation.put("quote", selectedQuote).put("text", text)
                    .put("ranges", new JSONArray()).put("tags", new JSONArray());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        if (!new NetworkChecker().isNetworkAvailable(this)) {
            queueNote(annotation, "create");
            return;
        }
        // createAnnotation takes the resource id as an int, so resId must hold a decimal integer
        // here; otherwise Integer.parseInt throws.
        new AnnotationSync().createAnnotation(annotation, Integer.parseInt(resId), bookId, null, savedOrQueued(annotation, "create"));
    }

    /** A saved note is fetched again with the others; one the server did not take waits in the queue. */
    private ResultListener savedOrQueued(JSONObject annotation, String action) {
        return new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                Toast.makeText(ReadChapterActivity.this, "Note saved", Toast.LENGTH_SHORT).show();
                // The refetch updates the notes that heldNote searches, so selecting the same
                // passage again opens this note for editing.
                holdNotes();
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                queueNote(annotation, action);
            }
        };
    }

    private void queueNote(JSONObject annotation, String action) {
        LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        dataSource.openDatabase();
        // The queued row keeps the action, create or update, together with the resource and book
        // ids.
        dataSource.saveAnnotation(resId, annotation, action, bookId);
        dataSource.close();
        Toast.makeText(this, "Note saved on this device; it will be synced when you are online", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the notes of this resource, which the library keeps as its local copy: the notes the
     * reader holds.
     */
    private void holdNotes() {
        // Both callbacks do nothing; the only effect is the local copy that the library keeps of
        // the result.
        new AnnotationSync().fetchAnnotations(resId, bookId, null, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
            }
        });
    }

    /**
     * The held note on the quoted passage, or null.
     */
    private JSONObject heldNote(String quote) throws JSONException {
        LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        dataSource.openDatabase();
        String notes = dataSource.getNotesJson(resId);
        dataSource.close();
        // No stored notes gives null. A stored notes document is read as an object holding a rows
        // array.
        JSONArray rows = notes != null ? new JSONObject(notes).optJSONArray("rows") : null;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Matching is by exact, case-sensitive quote text, and the first matching row is
            // returned; a slightly different span of the same passage finds nothing.
            if (quote.equals(rows.getJSONObject(i).optString("quote"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Fetches the notes and highlights of this resource (the library keeps a local copy) and lists
     * them; without a connection the local copy is listed.
     */
    private void openNotes() {
        if (!new NetworkChecker().isNetworkAvailable(this)) {
            LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            dataSource.openDatabase();
            String notes = dataSource.getNotesJson(resId);
            dataSource.close();
            // With nothing stored, an empty list in the same shape (total 0, no rows) is passed
            // on, so the notes screen still opens.
            showNotes(notes != null ? notes : "{\"total\":\"0\",\"rows\":[]}");
            return;
        }
        readerLoader.smoothToShow();
        new AnnotationSync().fetchAnnotations(resId, bookId, null, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                readerLoader.smoothToHide();
                showNotes(jsonObject.toString());
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                readerLoader.smoothToHide();
                Utils.showErrorToast(ReadChapterActivity.this, statusCode);
            }
        });
    }

    private void showNotes(String notesJson) {
        Intent intent = new Intent(this, ReadNotesActivity.class);
        intent.putExtra("notesData", notesJson);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("resId", resId);
        // Started for a result so that onActivityResult hears back from the notes screen.
        startActivityForResult(intent, READ_ACTIVITY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A study set made from the notes: the book screen refreshes its revision tab.
        if (requestCode == READ_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            // The result data goes unchanged to whoever started this screen, and then the reader
            // closes.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen directly instead of going through back handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
