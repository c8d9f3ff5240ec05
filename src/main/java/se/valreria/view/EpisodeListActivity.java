/*
 * Shows one program list for a category: on first creation it reads an integer id from the
 * launching intent's extras and adds a ProgramListFragment for it to the layout's container.
 */
package se.valreria.view;

import android.app.Activity;
import android.os.Bundle;

import se.valreria.R;
import se.valreria.view.programlist.ProgramListFragment;

public class EpisodeListActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single_list);
		
		// On recreation the fragment manager restores the fragment added earlier, so adding again
		// would stack a duplicate.
		if (savedInstanceState == null) { 

			// The intent must carry extras; a missing key yields 100.
			final int categoryId = getIntent().getExtras().getInt("singlelistactivity_argument_id", 100);
			final ProgramListFragment programListFragment = ProgramListFragment.newInstance(categoryId,
					ProgramListFragment.SectionType.CATEGORY,
					false);

			getFragmentManager().beginTransaction().add(R.id.container, programListFragment).commit();
		}

	}
	
}
