/*
 * Lists stored parking exit records, newest first. On creation it reads every row of the
 * chutingchechang table through the shared DatabaseHelper into TingcheModel objects, and an
 * adapter fills one row layout per record with plate number, exit time, lot name and fee.
 */
package com.torletia.payment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletia.model.TingcheModel;
import com.torletia.payment.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ChuchangJiLuActivity extends Activity{

	private DatabaseHelper dbHelper;

	private List<TingcheModel> tingcheList = null;
	private ListView Jilistview;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chuchangjilu_activity);
		context = this;
		initView();
	}
	
	public void initView(){
		dbHelper = DatabaseHelper.getInstance(context);
		Jilistview = (ListView)findViewById(R.id.chuchang_listview);
		Jilistview.setAdapter(new MyCarDetailAdapter(getData(), context));
	}
	
	/**
	 * Builds a fresh list on each call and also stores it in tingcheList, which the adapter reads;
	 * the cursor is closed once all rows are copied.
	 */
	public List<TingcheModel> getData(){
		tingcheList = new ArrayList<TingcheModel>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("chutingchechang", new String[] { "ctingchetime",
				 "ctingchechangName",  "cmoney","ccarNumber" }, null, null, null, null,
				"ctingchetime desc");
		// Each cursor row becomes one model, mapped column by column; a column holding SQL NULL
		// gives a null string.
		while (c.moveToNext()) {
			TingcheModel t = new TingcheModel();
			String ctingchetime = c.getString(c
					.getColumnIndex("ctingchetime"));
			String ctingchechangName = c.getString(c
					.getColumnIndex("ctingchechangName"));
			String cmoney = c
					.getString(c.getColumnIndex("cmoney"));
			String ccarNumber = c
					.getString(c.getColumnIndex("ccarNumber"));
			
			t.setCarNumber(ccarNumber);
			t.setMoney(cmoney);
			t.setTingchechangName(ctingchechangName);
			t.setTingcheDate(ctingchetime);
			tingcheList.add(t);
		}
		c.close();
		return tingcheList;
	}
	
	/**
	 * Adds nothing to MyCarAdapter and behaves the same.
	 */
	class MyCarDetailAdapter extends MyCarAdapter {
		public MyCarDetailAdapter(List<TingcheModel> list, Context context) {
			super(list, context);
		}
	}
	
	class MyCarAdapter extends BaseAdapter {
		private List<TingcheModel> list;
		private Context context;

		public MyCarAdapter(List<TingcheModel> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Count and items come from the activity's tingcheList rather than the constructor's
			// list; through initView both are the same list, since getData returns tingcheList.
			return tingcheList != null ? tingcheList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return tingcheList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled views are reused, but all four texts are set on every call, so no value
			// from an earlier row remains.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.chuchangjilu_model, null);
			}
			TextView carNumtext = (TextView) view.findViewById(R.id.carnum2);
			TextView tingche_time_text = (TextView) view
					.findViewById(R.id.chuchang_time);
			TextView tingchechang_name_text = (TextView) view
					.findViewById(R.id.tingchechang_name2);
			TextView tingchechang_feiyong_text = (TextView) view
					.findViewById(R.id.feiyong);
			
			carNumtext.setText(tingcheList.get(position).getCarNumber());
			tingche_time_text.setText(tingcheList.get(position).getTingcheDate());
			tingchechang_name_text.setText(tingcheList.get(position).getTingchechangName());
			tingchechang_feiyong_text.setText(tingcheList.get(position).getMoney());
			
			return view;
		}

	}
	
}
