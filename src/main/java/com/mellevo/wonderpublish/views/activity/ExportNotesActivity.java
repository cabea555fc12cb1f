/*
 * Lets the user pick note rows from a JSON list and hands the picked rows to
 * CreateStudySetActivity. onCreate parses the notesJson extra into notesArray and fills a
 * RecyclerView with it. A tap listener toggles each row's checkbox and keeps selectedChaptersArray
 * and the adapter's static selectedItems in step. The next control, btnNext under the new header
 * or exportButtonFrame otherwise, appears once something is picked and runs addStudySet, which
 * sends the selection and the chapterId extra onward with request code 107; a RESULT_OK for that
 * code is passed straight back to this screen's caller.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.ExportNotesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportNotesActivity extends BaseActivity {

	private static final String TAG = "ExportNotesActivity";
	/**
	 * Request code for CreateStudySetActivity; onActivityResult reacts only to this value.
	 */
	private static final int READ_ACTIVITY_REQUEST = 107;

	private RecyclerView exportListRecycler;
	private FrameLayout exportButtonFrame;
	private ExportNotesAdapter notesAdapter;
	private JSONArray notesArray;
	private AVLoadingIndicatorView exportloader;
	/**
	 * Selected row objects in tap order; they are the same instances held by notesArray, so
	 * removal by identity finds them.
	 */
	private List<JSONObject> selectedChaptersArray;
	private JSONArray exportNotes;
	/**
	 * Read from the use_new_header boolean resource in onCreate; it chooses between the custom
	 * header with btnBack and btnNext and the standard toolbar with exportButtonFrame.
	 */
	private boolean useNewHeader = false;

	@BindView(R.id.pageTitle)
	WSTextView pageTitle;

	@BindView(R.id.btnBack)
	ImageView btnBack;

	@BindView(R.id.btnNext)
	WSButton btnNext;
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_export_notes;
	}

	/**
	 * Sends the title map to ChapterApi.addKeyValues for the chapterId extra and shows the loader
	 * first; when offline it shows only a toast and makes no request.
	 */
	private void createTitle(HashMap<String,String> hashMap){
		if(isNetworkAvailable()){
			exportloader.smoothToShow();
			ChapterApi chapterApi = new ChapterApi();
		    String resId = getIntent().getStringExtra("chapterId");
			chapterApi.addKeyValues(resId, hashMap, 0, new ResultListener() {
				@Override
				public void onWSResultSuccess(JSONObject jsonObject,int responseCode) {
				}

				@Override
				public void onWSResultFailed(String error, int responseCode) {
					Utils.showErrorToast(ExportNotesActivity.this,responseCode);
					exportloader.smoothToHide();
				}
			});

		}else{
			Toast.makeText(this, "No internet available.", Toast.LENGTH_SHORT).show();
		}
	}
	private void initToolbar(){
		Toolbar toolbar = findViewById(R.id.toolbar);
		// With the new header the toolbar is hidden and pageTitle and btnBack take its place.
		if (useNewHeader) {
			toolbar.setVisibility(View.GONE);
			btnBack.setOnClickListener(view -> onBackPressed());
			pageTitle.setText("Select highlights to create Flashcard");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setNavigationBarColor(ContextCompat.getColor(
						this, R.color.gradientColorEnd));
				getWindow().setStatusBarColor(ContextCompat.getColor(
						this, R.color.gradientColorEnd));
				View decorView = getWindow().getDecorView();
				// AND-NOT clears only the light-status-bar bit and keeps the other system UI
				// flags, so status bar icons draw light on the gradient colour.
				decorView.setSystemUiVisibility(
						decorView.getSystemUiVisibility() &~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} else {
			// The toolbar is installed only if no action bar exists yet, so a window that already
			// has one keeps it and gets no title or up arrow here.
			if (getSupportActionBar() == null) {
				setSupportActionBar(toolbar);
				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle("Select highlights to create Flashcard");
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
				}
			}
		}
	}
	private void showTitleDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Create Title");
		View dialogCustomView = LayoutInflater.from(this).inflate(R.layout.title_edit_txt_header,null);
		EditText titleEditText = dialogCustomView.findViewById(R.id.titleTxt);
		builder.setView(dialogCustomView);
		// Listeners are null here and replaced after show, because getButton returns null until
		// the dialog is shown, and a listener set directly on the button does not dismiss the
		// dialog on its own.
		builder.setPositiveButton("ADD",null);
		builder.setNegativeButton("CANCEL",null);
		AlertDialog dialog = builder.create();
		dialog.show();
		Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		posButton.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
		negButton.setTextColor(ContextCompat.getColor(this,R.color.colorActionBarText));
		posButton.setOnClickListener(view -> {
			// An empty title keeps the dialog open and shows a snack bar; a non-empty title is
			// sent with studySetResId -1 and the dialog closes at once, before the request
			// completes.
			if(!titleEditText.getText().toString().isEmpty()){
				HashMap<String,String> hashMap = new HashMap<>();
				hashMap.put("title",titleEditText.getText().toString());
				hashMap.put("studySetResId","-1");
				createTitle(hashMap);
			 	dialog.dismiss();
			}else showTopSnackBar("Please enter title");
		});
		negButton.setOnClickListener(view -> {
			dialog.dismiss();

		});


	}

	@OnClick(R.id.btnNext)
	public void addStudySet(){
		// Rebuilt on each call so the array holds exactly the current selection in tap order; for
		// example, tapping rows 4 then 1 sends [row4, row1].
		exportNotes = new JSONArray();
		for (JSONObject jsonObject:selectedChaptersArray){
			exportNotes.put(jsonObject);
		}
		Intent intent = new Intent(ExportNotesActivity.this, CreateStudySetActivity.class);
		intent.putExtra("selectedNotes",exportNotes.toString());
		intent.putExtra("chapterId", getIntent().getStringExtra("chapterId"));
		startActivityForResult(intent,READ_ACTIVITY_REQUEST);

		exportloader.smoothToHide();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request 107 closes this screen, passing the child's Intent
		// on unchanged; other results go only to the superclass.
		if (resultCode == RESULT_OK && requestCode == READ_ACTIVITY_REQUEST) {
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding throws if pageTitle, btnBack or btnNext is absent from the window.
		ButterKnife.bind(this);

		useNewHeader = getResources().getBoolean(R.bool.use_new_header);

		/* Find Views by ID */
		exportListRecycler =  findViewById(R.id.exportListRecycler);
		exportButtonFrame =  findViewById(R.id.exportButtonFrame);
		exportloader = findViewById(R.id.exportloader);

		/* Set notes array */
		try {
			// Expects a JSON object with a rows array; on a parse error it logs, and notesArray
			// stays null when the adapter and tap handler receive it.
			notesArray = new JSONObject(getIntent().getStringExtra("notesJson")).getJSONArray("rows");
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		/* Initialise Toolbar */
		initToolbar();

		selectedChaptersArray = new ArrayList<>();
		/* Create Adapter and add it to RecyclerView */
		notesAdapter = new ExportNotesAdapter(ExportNotesActivity.this, notesArray);
		exportListRecycler.setLayoutManager(new LinearLayoutManager(this));
		exportListRecycler.setAdapter(notesAdapter);
		exportButtonFrame.setVisibility(View.GONE);
		exportButtonFrame.setOnClickListener(view -> addStudySet());

		exportListRecycler.addOnItemTouchListener(new NotesListItemClickListener(this, (view, position) -> {
			CheckBox exportCheckBox = view.findViewById(R.id.exportCheckBox);
			TextView noteTxt = view.findViewById(R.id.exportNoteTxt);
			// The checkbox state before the flip picks the branch: unchecked means select and
			// checked means deselect. For example, tapping rows 2, 5, 2 and 5 leaves only row 5
			// selected after the third tap with the button still shown, and an empty list with the
			// button hidden after the fourth.
			if (!exportCheckBox.isChecked()) {
				selectedChaptersArray.add(notesArray.optJSONObject(position));
				ExportNotesAdapter.selectedItems.add(String.valueOf(position));
				if(useNewHeader) {
					btnNext.setVisibility(View.VISIBLE);
				} else {
					exportButtonFrame.setVisibility(View.VISIBLE);
				}
			} else {
				selectedChaptersArray.remove(notesArray.optJSONObject(position));
				ExportNotesAdapter.selectedItems.remove(String.valueOf(position));
				if(selectedChaptersArray.size() == 0){
					if(useNewHeader) {
						btnNext.setVisibility(View.GONE);
					} else {
						exportButtonFrame.setVisibility(View.GONE);
					}
				}
			}
			exportCheckBox.setChecked(!exportCheckBox.isChecked());
		}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Turns a single tap on a RecyclerView row into onItemClick with the row view and its adapter
	 * position, without taking over scrolling.
	 */
	private static class NotesListItemClickListener implements RecyclerView.OnItemTouchListener {
		public interface OnItemClickListener {
			void onItemClick(View view, int position);
		}

		private final ExportNotesActivity.NotesListItemClickListener.OnItemClickListener mListener;
		GestureDetector mGestureDetector;

		NotesListItemClickListener(Context context, ExportNotesActivity.NotesListItemClickListener.OnItemClickListener listener) {
			mListener = listener;
			// Because onSingleTapUp returns true, onTouchEvent reports true only on the up event
			// of a tap, so drags and flings never count as clicks.
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv,
											 MotionEvent e) {
			View childView = rv.findChildViewUnder(e.getX(), e.getY());
			if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
				mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
			}
			// Returning false lets the RecyclerView keep its own scroll and child handling, so
			// onTouchEvent here is never reached.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}
}
