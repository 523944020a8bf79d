/*
 * Activity-based year picker. Init limits a NumberPicker to 1990 through the current year,
 * starting at the current year, with wrapping off. OK returns the picked year under the
 * key_report_year string extra with RESULT_OK, while cancel finishes without a result.
 */
package welrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DialogReportMonth extends Base {

	private NumberPicker m_nb_year;

	private int mYear = 0;

	private void Init(){

		Calendar nCurrentCalendar = Calendar.getInstance();
		mYear = nCurrentCalendar.get(Calendar.YEAR);		
				
		m_nb_year = (NumberPicker)findViewById(R.id.nb_year);

		m_nb_year.setMinValue(1990);
		// The maximum is the current year, so no future year can be picked.
		m_nb_year.setMaxValue(mYear);		
		m_nb_year.setValue(mYear);
	
		// With wrapping off, scrolling stops at either end instead of jumping between the earliest
		// and latest years.
		m_nb_year.setWrapSelectorWheel(false);
		
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// The key comes from a string resource, so the caller must read the extra with
				// that same resource string.
				intent.putExtra(getString(R.string.key_report_year), m_nb_year.getValue());
				setResult(RESULT_OK, intent);			
				finish();
			}
		});
		
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_month);
		Init();
	}
}
