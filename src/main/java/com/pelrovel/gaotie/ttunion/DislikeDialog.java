/*
 * Shows an ad's filter words as a plain list in a title-less dialog. The constructor keeps its own
 * copy of the words, onCreate builds one list row per word in the same order, and a tap maps the
 * row position back to that word. The listener is read at tap time, so setOnDislikeItemClick may
 * be called before or after the dialog is shown.
 */
package com.pelrovel.gaotie.ttunion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.pelrovel.gaotie.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Our own dislike dialog: lists the ad's filter words by name. A tap on a word reports it to the
 * OnDislikeItemClick listener and dismisses the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

	public interface OnDislikeItemClick {
		void onItemClick(FilterWord filterWord);
	}

	private final List<FilterWord> mWords;
	private OnDislikeItemClick mOnDislikeItemClick;

	public DislikeDialog(Context context, List<FilterWord> words) {
		super(context);
		// Copying the list keeps row positions matched to words even if the caller later changes
		// its list; a null list gives an empty dialog rather than a failure.
		mWords = words == null ? new ArrayList<FilterWord>() : new ArrayList<FilterWord>(words);
	}

	public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
		mOnDislikeItemClick = onDislikeItemClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_dislike_custom);

		List<String> names = new ArrayList<String>();
		for (FilterWord word : mWords) {
			String name = word.getName();
			// A null name becomes an empty row instead of being skipped, so names keeps exactly
			// one entry per word and the positions stay aligned.
			names.add(name == null ? "" : name);
		}

		ListView listView = findViewById(R.id.lv_dislike_custom);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnDislikeItemClick != null) {
					// The position indexes mWords directly, which holds only because names was
					// filled from mWords in the same order.
					mOnDislikeItemClick.onItemClick(mWords.get(position));
				}
				// The dialog closes on any tap, whether or not a listener is set.
				dismiss();
			}
		});
	}
}
