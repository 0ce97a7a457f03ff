/*
 * Click listener that stores a Context and does nothing when a view is clicked.
 */
package geo.tweets.main;

import android.content.Context;
import android.view.View;

public class BtnListener  implements View.OnClickListener{

	Context context;
	public BtnListener(Context context)
	{
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		
	}

}
