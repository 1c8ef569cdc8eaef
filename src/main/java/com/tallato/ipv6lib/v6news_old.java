/*
 * Shows a list of news articles fetched as JSON over HTTP, but only on demand: onCreate shows a
 * toast and nothing loads until one of the four refresh handlers starts a GetNews task with a
 * provider URL from string resources. The task downloads the body on a background thread into
 * newsString; on the UI thread ParseJson, populateArticles and displayNews then run in that order,
 * since each reads the field the previous one set (articles, then articlesArrList). Tapping a row
 * opens a dialog to open or share the article URL. Network and parse failures surface as toasts.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class v6news_old extends parentActivity {
	
	/**
	 * Created anew by each GetNews task in onPreExecute; onDestroy dismisses the last one
	 * assigned.
	 */
	ProgressDialog pDialog;
	/**
	 * Set by ParseJson and read by populateArticles; keeps its previous value when the articles
	 * key is missing.
	 */
	JSONArray articles;
	/**
	 * Rebuilt by populateArticles on each completed fetch and handed to a new adapter by
	 * displayNews.
	 */
	ArrayList<Article> articlesArrList;
	/**
	 * Response body written on the background thread and read in onPostExecute; starts empty.
	 */
	private String newsString = "";
	/**
	 * Application context taken at class load, used here only to look up dialog button labels.
	 */
	static Context c = ipv6App.getContext();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_view);
		// Shown on every creation; with no onResume fetch, the list starts empty until a refresh
		// handler runs.
		Toast.makeText(v6news_old.this,
				getResources().getString(R.string.newsProviderNotAVailable),
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing progress dialog from outliving the activity.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
	public void getNewsWrapper(String provider){
		GetNews(provider);
	}
	public void displayNews(){
		ListView articleList;
		// Each call installs a fresh adapter, whose constructor also replaces the static list the
		// click handler reads.
		articleList = (ListView) findViewById(android.R.id.list);
		ArticleListAdapter articleListAdapter= new ArticleListAdapter(this,
				articlesArrList);
		articleList.setAdapter(articleListAdapter);
		articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AlertDialog.Builder articledialog = new AlertDialog.Builder(v6news_old.this);
				// Copied to a final local so the button listeners created below can read the
				// tapped row.
				final int finalposition = position;
				// Reads the adapter's static list, which holds whatever list the latest
				// ArticleListAdapter was constructed with.
				articledialog.setTitle(ArticleListAdapter.myArrayList.get(position).getTitle());
				articledialog.setMessage(ArticleListAdapter.myArrayList.get(position).getSummary());
				articledialog.setPositiveButton(c.getResources().getString(R.string.getFullArticle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The URL is handed to openUrlInBrowser inherited from
								// parentActivity.
								openUrlInBrowser(ArticleListAdapter.myArrayList.get(finalposition).getUrl());
								dialog.dismiss();
							}
						});
						articledialog.setNeutralButton("Share",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									sendUrlInEmail(ArticleListAdapter.myArrayList.get(finalposition).getTitle(),ArticleListAdapter.myArrayList.get(finalposition).getUrl());
									dialog.dismiss();
								}
							});
							// A null listener means the negative button only closes the dialog.
							articledialog.setNegativeButton(c.getResources().getString(R.string.readEnough),null);
							articledialog.show();
			}
		});
	}
		public void GetNews(String providerurl) {
			// A new task is built per call because an AsyncTask instance can execute only once.
			new GetNews().execute(providerurl);
		}
		/**
		 * Expects a top-level object with an articles array; for example {"articles":[...]} stores
		 * that array, while any other shape leaves articles untouched and shows the URL error
		 * toast.
		 */
		private void ParseJson(String json) {

			JSONObject jobject = null;

			try {
				// A tokenizer failure, or a value that is no object, leaves jobject null, which sends
				// the lookup below into the NullPointerException branch.
				jobject = (JSONObject) new JSONTokener(json).nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			
			try {
				articles = jobject.getJSONArray("articles");
			} catch (JSONException e) {
				Toast.makeText(v6news_old.this,
						getResources().getString(R.string.newsUrlError),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}catch(NullPointerException e){
				Toast.makeText(v6news_old.this,
						getResources().getString(R.string.newsUrlError),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}
		}
		
		private void populateArticles(){
			// A new list each time, so earlier results are dropped even when this fetch yields no
			// articles.
			articlesArrList = new ArrayList<Article>();
			int len = 0;
			try {
				// If articles was never set, len stays 0 and the list stays empty after the toast.
				len = articles.length();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(v6news_old.this,
						getResources().getString(R.string.newsGetError),
						Toast.LENGTH_LONG).show();
			}
			for (int i = 0; i < len; i++) {
				
				JSONObject articleObj = null;
				try {
					articleObj = articles.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Article article = new Article();
				// The inner loop runs once per key of the article object and sets the same four
				// fields on each pass, so an object with no keys yields an Article whose fields
				// are all null.
				for (int j = 0;j<articleObj.length();j++){
					try {
						// Each key is read independently with no fallback name, so one missing key
						// leaves only that field null.
						article.title = articleObj.getString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						article.summary = articleObj.getString("summary");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						article.url = articleObj.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						article.publishdate = articleObj.getString("publish_date");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				articlesArrList.add(article);
			}
		}
		
		/**
		 * Plain holder filled field by field in populateArticles.
		 */
		private class Article{
			
			private String title;
			private String summary;
			private String url;
			private String publishdate;
			
				public String getTitle(){
				return title;
			}
			public String getSummary(){
				return summary;
			}
			public String getUrl(){
				return url;
			}
			public String getPublishDate(){
				return publishdate;
			}
		}
		
		public static class ArticleListAdapter extends BaseAdapter {

			private LayoutInflater inflator;
			
			/**
			 * Static, so every adapter instance and the click handler in displayNews share the
			 * list most recently passed to a constructor.
			 */
			private static ArrayList<Article> myArrayList;

			public ArticleListAdapter(Context context, ArrayList<Article> input) {
			        myArrayList = input;

			        inflator = LayoutInflater.from(context);

			}

			@Override
			public int getCount() {
			        // A null list, as before any fetch completes, counts as zero rows.
			        return myArrayList == null ? 0 :  myArrayList.size();
			}

			@Override
			public Object getItem(int position) {
				
				Object item = null;
				try {
					// Out-of-range positions are caught and give null.
					item = myArrayList.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return item;
			}

			@Override
			public long getItemId(int position) {
			        return position;
			}

			@Override
			public View getView(final int position, View convertView,
			                ViewGroup parent) {

			        ViewHolder holder;

			        // Recycled row views reuse the ViewHolder stored in their tag, skipping the
			        // findViewById lookups.
			        if (convertView == null) {

			                convertView = inflator.inflate(R.layout.news_item, null);
			                holder = new ViewHolder();
			                holder.title = (TextView) convertView
			                                .findViewById(R.id.newstitle);
			                holder.publishdate = (TextView) convertView
			                                .findViewById(R.id.newspublishdate);
			                convertView.setTag(holder);
			        } else {

			                holder = (ViewHolder) convertView.getTag();
			        }
			        String paragraphToShow = myArrayList.get(position).getTitle();
			        holder.title.setText(paragraphToShow);
			        holder.publishdate.setText(myArrayList.get(position).getPublishDate());
			        return convertView;
			}

			 /**
			  * Only title and publishdate are bound in getView.
			  */
			 public static class ViewHolder {
                 TextView title;
                 TextView summary;
                 TextView url;
                 TextView publishdate;
         }
		 

		}

		
		/**
		 * One-shot download task: onPreExecute shows the progress dialog, doInBackground fetches
		 * into newsString, onPostExecute parses and displays on the UI thread.
		 */
		public class GetNews extends AsyncTask<String, Void, Void> {
			
			/**
			 * One client per task; onPostExecute shuts down its connection manager after the
			 * single request.
			 */
			private final HttpClient Client = new DefaultHttpClient();
			/**
			 * Non-null means the request failed; onPostExecute then shows it instead of parsing.
			 */
			private String Error = null;
			
			protected void onPreExecute() {
				pDialog = new ProgressDialog(v6news_old.this);
				pDialog.setMessage(getResources().getString(R.string.newsMessage));
				pDialog.setTitle(getResources().getString(R.string.app_name) + "| News");
				pDialog.setButton("Cancel",  new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	  // cancel(true) marks the task cancelled and may interrupt its background
			        	  // thread.
			        	  GetNews.this.cancel(true);
			              pDialog.dismiss();         
			        }
			    });
				// Cancelling the dialog, for example with the back key, also cancels the task.
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                public void onCancel(DialogInterface dialog) {
	                      GetNews.this.cancel(true);
	                     
	                }
	            });
				pDialog.show();
			}

			protected Void doInBackground(String... providerurl) {
				// A task cancelled before it starts skips the request, leaving newsString
				// unchanged.
				if(!isCancelled()){
				try {
					// Set up HTTP GET
					HttpGet httpget = new HttpGet(providerurl[0]);
					// The Host header is set from a resource rather than derived from the URL.
					httpget.setHeader("Host", getResources().getString(R.string.npHostHeader));
					// Execute HTTP GET request
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body as a string and throws for a status of
					// 300 or above, which the catches below turn into Error.
					newsString = Client.execute(httpget, responseHandler);
					
				} catch (ClientProtocolException e) {
					Error = "Error. Is Network OK? " + e.getMessage();
				} catch (IOException e) {
					Error = "Error. Is Network OK? " + e.getMessage();
				}
				}
				return null;
			}

			protected void onPostExecute(Void unused) {
				// Shut down before anything else so the connection is released on the error path
				// too.
				Client.getConnectionManager().shutdown();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				if (Error != null) {
					Toast.makeText(v6news_old.this, Error, Toast.LENGTH_LONG).show();
				} else if(!isCancelled()) {
					ParseJson(newsString);
					populateArticles();
					displayNews();
				}
			}
		}
		public static void articleSelected(){
			
		}
		/**
		 * Button handlers, each refetching from its own provider URL resource; these are the only
		 * callers that start a fetch here.
		 */
		public void refreshallnews(View v){
			getNewsWrapper(getResources().getString(R.string.allnewsProviderJson));
		}
		public void refreshtopnews(View v){
			getNewsWrapper(getResources().getString(R.string.topnewsProviderJson));
		}
		public void refreshindustrynews(View v){
			getNewsWrapper(getResources().getString(R.string.industrynewsProviderJson));
		}
		public void refreshjobsnews(View v){
			getNewsWrapper(getResources().getString(R.string.jobsnewsProviderJson));
		}
}
