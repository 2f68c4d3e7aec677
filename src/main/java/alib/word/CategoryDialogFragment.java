/*
 * Shows a dialog list of categories from a CategoryItemNavigator in which each row toggles a
 * check, and keeps the checked categories in a set that the caller reads back. onCreateView builds
 * the dialog frame and finds the list. onActivityCreated then builds the adapter and attaches it
 * to that list, so the list view must already exist at that point. The adapter starts its set from
 * the navigator's selected categories and updates it on each row click, and each row draws its
 * check state from that set. The dialog dismisses itself whenever it pauses.
 */
package alib.word;

import alib.word.db.CategoryItemNavigator;
import alib.word.dialog.BaseDialogFragment;
import alib.word.model.Category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.page.core.adapter.GenericListAdapter;

public class CategoryDialogFragment extends BaseDialogFragment {
	private ListView listView;
	private CategoryAdapter adapter;
	WebView mWebview;

	/**
	 * The navigator reaches the fragment only through this factory; the adapter asks it for the
	 * list, the starting selection and the descriptions.
	 */
	public static CategoryDialogFragment newInstance(CategoryItemNavigator db) {
		CategoryDialogFragment fragment = new CategoryDialogFragment();
		fragment.wordDb = db;
		return fragment;
	}

	private CategoryItemNavigator wordDb;

	/**
	 * Returns the adapter's live set, so later clicks show through; adapter is null until
	 * onActivityCreated has run.
	 */
	public Set<Category> getSelectedCategorySet() {
		return adapter.checkedSet;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.dialog_title_select_category);

		adapter = new CategoryAdapter(getActivity());

		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createDialogFrame(inflater, container,
				ButtonType.BUTTON2);
		ViewGroup content = (ViewGroup) view.findViewById(android.R.id.content);
		inflater.inflate(R.layout.dialog_list_content, content, true);

		listView = (ListView) content.findViewById(android.R.id.list);

		mWebview =  (WebView) view.findViewById(R.id.categoryWebview);
		// The web view in the frame stays hidden in this dialog.
		mWebview.setVisibility(View.GONE);
		return view;
	}

	class CategoryAdapter extends GenericListAdapter<Category> implements
			AdapterView.OnItemClickListener {
		private final Set<Category> checkedSet;
		private final FragmentActivity activity;
		private final LayoutInflater inflater;

		public CategoryAdapter(FragmentActivity activity) {
			super();
			this.activity = activity;
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Copies the navigator's selection into a HashSet, so membership checks depend on
			// Category's equals and hashCode.
			checkedSet = new HashSet<Category>(
					wordDb.getSelectedCategories());
		}

		@Override
		public List<Category> getItems() {
			// Asks the navigator on every call, so getItemId and getItem see whatever it returns
			// at that moment.
			return wordDb.getCategories();
		}

		@Override
		public long getItemId(int position) {
			return getItems().get(position).id;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.category_item, parent,
						false);
				ViewHolder holder = new ViewHolder(convertView);
				// The holder is stored under the R.id.holder tag key so that recycled rows and
				// onItemClick can reach its views without searching again.
				convertView.setTag(R.id.holder, holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.holder);

			Category category = getItem(position);
			holder.checkBox.setText(String.format(getString(R.string.category_title_format), category.title, category.item_count));
			// The check state comes from the set, not from the recycled view, so a reused row
			// never keeps another row's check.
			holder.checkBox.setChecked(checkedSet.contains(category));

			String description = wordDb.getCategoryDescription(category);
			// A null or empty description hides the container; the text is still set so a recycled
			// row never shows an old description.
			if (TextUtils.isEmpty(description)) {
				holder.groupContainer.setVisibility(View.GONE);
			} else {
				holder.groupContainer.setVisibility(View.VISIBLE);
			}
			holder.groupText.setText(description);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
			CheckedTextView check = holder.checkBox;
			// Flips the row's check first and then mirrors the new state into the set: checked
			// adds the category, unchecked removes it.
			check.setChecked(!check.isChecked());
			Category category = adapter.getItem(position);
			if (holder.checkBox.isChecked()) {
				checkedSet.add(category);
			} else {
				checkedSet.remove(category);

			}
		}

		class ViewHolder {

			public LinearLayout groupContainer;
			public TextView groupText;
			public CheckedTextView checkBox;


			ViewHolder(View view) {
				checkBox = (CheckedTextView) view
						.findViewById(android.R.id.checkbox);
				groupContainer = (LinearLayout) view.findViewById(R.id.group_container);
				groupText = (TextView)view.findViewById(R.id.group_text);

			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing with state loss allowed avoids an exception when the state has already been
		// saved.
		dismissAllowingStateLoss();
	}
}
