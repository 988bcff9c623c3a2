/*
 * Shows the stored parking records in a list, newest first. onCreate sets the layout and calls
 * findview, which gets the DatabaseHelper instance, finds the ListView and attaches a
 * MyCarDetailAdapter built from getData. getData reads every row of the jintingchechang table into
 * the activity's tingcheList field, and the adapter reads that shared field to draw each row.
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

public class TingCheJiluActivity  extends Activity{
	private ListView Jilistview;
	private Context context;
	private MyCarDetailAdapter carAdapter;
	private DatabaseHelper dbHelper;
	private List<TingcheModel> tingcheList =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tingchejilu_activity);
		context=this;
		findview();
	}
	public void findview(){
		// dbHelper must be assigned before getData runs, because getData opens the readable
		// database through it.
		dbHelper = DatabaseHelper.getInstance(context);
		Jilistview=(ListView)findViewById(R.id.tingchejilu_listview);
		// getData runs here during onCreate, so the whole table is read on the main thread before
		// the list is shown.
		Jilistview.setAdapter(new MyCarDetailAdapter(getData(),context));
	}  
	
	public List<TingcheModel> getData(){
		
	     // Each call replaces the shared field the adapter reads. An empty table gives an empty
	     // list, so getCount returns 0.
	     tingcheList = new ArrayList();
	        SQLiteDatabase db =dbHelper.getReadableDatabase();
	        // Parking records, newest first
	        Cursor c = db.query("jintingchechang", new String [] {"jtingchetime","jtingchechangName","jcarNumber"}, null,
	        		null, null, null, "jtingchetime desc");
	        // One TingcheModel is built per row. The time, name and car number are copied in, and
	        // no other field is set.
	        while (c.moveToNext()) {
	        	TingcheModel t = new TingcheModel();
	            String jtingchetime = c.getString(c.getColumnIndex("jtingchetime"));
	            String jtingchechangName = c.getString(c.getColumnIndex("jtingchechangName"));
	            String jcarNumber = c.getString(c.getColumnIndex("jcarNumber"));
	            t.setCarNumber(jcarNumber);
	            t.setTingchechangName(jtingchechangName);
	            t.setTingcheDate(jtingchetime);
	            tingcheList.add(t);
	        }
	        // The cursor is closed only after the loop, since each row's values are read while it
	        // is open.
	        c.close();
		return tingcheList;
	}
	 // Rows are read from the activity's tingcheList rather than the passed list
	 class MyCarAdapter extends BaseAdapter{
			
			private List<TingcheModel> list;
			private Context context;
			
			public MyCarAdapter(List<TingcheModel> list , Context context){
				this.list = list;
				this.context = context;
			}
			

			@Override
			public int getCount() {
				// The null check makes the count 0 when tingcheList has not been filled.
				return tingcheList!=null?tingcheList.size():0;
			}

			@Override
			public Object getItem(int position) {
				return tingcheList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the id, so ids follow list order.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A recycled row view is reused, so only the first views are inflated.
				if(convertView==null){
					convertView=LayoutInflater.from(context).inflate(R.layout.tingchejilu_model, null);
				}
				TextView carNumtext = (TextView)convertView.findViewById(R.id.carNum_text);
				TextView tingche_time_text = (TextView)convertView.findViewById(R.id.tingche_time_text);
				TextView tingchechang_name_text = (TextView)convertView.findViewById(R.id.tingchechang_name_text);
				TextView tingchechang_rukou_text = (TextView)convertView.findViewById(R.id.tingchechang_rukou_text);
				carNumtext.setText(tingcheList.get(position).getCarNumber());
				tingche_time_text.setText(tingcheList.get(position).getTingcheDate());
				tingchechang_name_text.setText(tingcheList.get(position).getTingchechangName());
				tingchechang_rukou_text.setText(tingcheList.get(position).getTingchechangKou());
				
				return convertView;
			}

		}
		
		 /**
		  * Only a constructor that passes its arguments to MyCarAdapter, so it behaves the same as
		  * its parent.
		  */
		 class MyCarDetailAdapter extends MyCarAdapter {


			public MyCarDetailAdapter(List<TingcheModel> list, Context context) {
				super(list, context);
			}
		}

	

}
