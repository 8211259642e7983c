/*
 * A ListView with a pull-to-refresh header and a load-more footer. The constructor adds the header
 * and hides it with a negative top padding equal to its measured height. onTouchEvent moves
 * headerState from DONE to PULL_To_REFRESH to RELEASE_To_REFRESH as the finger drags down one
 * third of the distance. On release it moves to REFRESHING and notifies the refresh listener, and
 * the caller later runs refreshAsync to show a result and go back to DONE. The footer is added
 * when loading more is enabled. onScroll records positions, and onScrollStateChanged starts a load
 * when the last row is reached at idle. footerState tracks the load as 1 loading, 2 click to load
 * and 3 waiting.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView implements OnScrollListener {

	/**
	 * The message code that dismissHandler treats as a request to hide the footer.
	 */
	private static final int DISMISS = 18;
	/**
	 * The header states. While the header is REFRESHING or LOADING, drag moves no longer change
	 * the state.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	/**
	 * Used for the "last updated" text after setAdapter and after refreshAsync completes.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm",
			Locale.CHINA);
	private LayoutInflater inflater;

	/**
	 * canLoadMore turns on the footer and load triggering. canRefresh turns on the header drag
	 * handling in onTouchEvent.
	 */
	private boolean canLoadMore = false;
	private boolean canRefresh = false;
	/**
	 * When true, reaching the end while idle starts a load. When false, the footer shows a
	 * click-to-load prompt instead.
	 */
	private boolean autoLoadMore = true;
	private boolean moveToFirstItemAfterRefresh = false;
	private LinearLayout headerView;
	private View footerView;

	private ImageView headerArrowImage;
	private TextView headerTipsText;
	private TextView headerLastUpdatedText;

	/**
	 * footerState uses 1 for loading, 2 for click to load and 3 for waiting for an automatic load.
	 * Load triggers skip state 1, so a load is never started twice.
	 */
	private int headerState;
	private int footerState;

	/**
	 * The measured header height. It is the hidden offset, and it is also the threshold that the
	 * drag distance divided by 3 must reach to arm a refresh.
	 */
	private int headerHeight;
	/**
	 * These four are refreshed by onScroll and read by the scroll, touch and footer-click
	 * handlers.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	private int maxVisibleItem;
	private boolean isContentScrollable;
	private ProgressBar footerProgressBar;
	private ImageView headerProgressBar;
	private TextView loadMoreText;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private LoadListener onLoadListener;
	private RefreshListener onRefreshListener;
	private ScrollingListener scrollingListener;
	private AutoRefreshListener autoRefreshListener;
	/**
	 * isTouchStarted marks that startY holds the gesture start taken at the top of the list.
	 * isRefreshPending marks that the header was armed, so dragging back flips the arrow down.
	 */
	private boolean isTouchStarted;
	private int startY;
	private boolean isRefreshPending;
	/**
	 * Set on ACTION_DOWN when a swipe menu is open, so this gesture closes the menu instead of
	 * scrolling or pulling.
	 */
	private boolean disallowIntercept = false;
	/**
	 * Created with the looper of the thread that builds the view. It hides the footer when the
	 * delayed DISMISS from checkEndReached arrives.
	 */
	Handler dismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS:
				hideFooter();
				break;
			}
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init adds the header here; the footer is only added later, when loading more is enabled.
		init(context);
		setFooterDividersEnabled(false);
	}

	/**
	 * Runs only while no footer is attached, from setCanLoadMore or setOnLoadListener. Its initial
	 * footerState follows autoLoadMore at that moment.
	 */
	private void addFooter() {
		footerView = inflater.inflate(R.layout.enp_listview_refresh_footer,
				null);
		footerView.setVisibility(View.VISIBLE);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pull_to_refresh_progress);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
		loadMoreText.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A footer click loads only when loading is enabled, no load is running and the
				// content overflows the screen. When refresh is enabled it also needs the header
				// not to be refreshing.
				if (XListView.this.canLoadMore) {
					if (XListView.this.canRefresh) {
						if (footerState != 1 && headerState != REFRESHING
								&& isContentScrollable) {
							footerState = 1;
							startLoadMore();
						}
					} else {
						if (footerState != 1 && isContentScrollable) {
							footerState = 1;
							startLoadMore();
						}
					}

				}

			}
		});
		addFooterView(footerView);

		if (autoLoadMore) {
			footerState = 3;
		} else {
			footerState = 2;
		}
	}

	/**
	 * The header is measured before it is attached because it has not been laid out yet. For
	 * example, a 180 px header gets a top padding of -180 and is fully hidden.
	 */
	private void addHeader() {
		headerView = (LinearLayout) inflater.inflate(
				R.layout.enp_listview_refresh_header, null);
		headerArrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		headerArrowImage.setMinimumWidth(60);
		headerArrowImage.setMinimumHeight(60);
		headerProgressBar = (ImageView) headerView
				.findViewById(R.id.head_progressBar);
		headerTipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		headerLastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headerView);

		headerHeight = headerView.getMeasuredHeight();
		int headerWidth = headerView.getMeasuredWidth();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// It is added as not selectable, so it never takes item clicks or selection.
		addHeaderView(headerView, null, false);
		headerState = DONE;
	}

	/**
	 * Does nothing unless loading is enabled, and state 3 changes nothing. In state 1 the text
	 * check skips re-applying views that already show the loading label.
	 */
	private void updateFooterState() {

		if (canLoadMore) {
			switch (footerState) {
			case 1:
				if (!loadMoreText.getText().toString().equals(getContext().getString(
						R.string.enp_p2refresh_doing_end_refresh))) {
					loadMoreText
							.setText(R.string.enp_p2refresh_doing_end_refresh);
					loadMoreText.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				loadMoreText.setText(R.string.enp_refresh_end_click_load_more);
				loadMoreText.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Applies the visuals for the current headerState; callers set the state first.
	 */
	private void updateHeaderState() {
		switch (headerState) {
		case PULL_To_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			setHeaderAnimating(false);
			headerTipsText.setVisibility(View.VISIBLE);
			headerLastUpdatedText.setVisibility(View.VISIBLE);
			headerArrowImage.clearAnimation();
			headerArrowImage.setVisibility(View.VISIBLE);
			// isRefreshPending means the header was armed and is now pulled back below the
			// threshold, so the arrow rotates back down once.
			if (isRefreshPending) {
				isRefreshPending = false;
				headerArrowImage.clearAnimation();
				headerArrowImage.startAnimation(flipDownAnimation);
				headerTipsText.setText(R.string.enp_p2refresh_pull_to_refresh);
			} else {
				headerTipsText.setText(R.string.enp_p2refresh_pull_to_refresh);
			}
			break;
		case RELEASE_To_REFRESH:
			headerArrowImage.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.GONE);
			setHeaderAnimating(false);
			headerTipsText.setVisibility(View.VISIBLE);
			headerLastUpdatedText.setVisibility(View.VISIBLE);
			headerArrowImage.clearAnimation();
			headerArrowImage.startAnimation(flipUpAnimation);
			headerTipsText.setText(R.string.enp_p2refresh_release_refresh);
			break;
		case REFRESHING:
			// Zero padding reveals the whole header while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			setHeaderAnimating(true);
			headerArrowImage.clearAnimation();
			headerArrowImage.setVisibility(View.GONE);
			headerTipsText.setText(R.string.enp_p2refresh_doing_head_refresh);
			headerLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Restores the negative padding that hides the header and resets the arrow image.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			setHeaderAnimating(false);
			headerArrowImage.clearAnimation();
			headerArrowImage.setImageResource(R.mipmap.enp_xia);
			headerTipsText.setText(R.string.enp_p2refresh_pull_to_refresh);
			headerLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				R.color.color_ffffff));
		inflater = LayoutInflater.from(context);

		addHeader();
		setOnScrollListener(this);
		initAnimations(0);
	}

	/**
	 * A duration of 0 or less falls back to 250 ms. Both rotations turn about the image center,
	 * and fillAfter keeps the arrow at its end angle.
	 */
	private void initAnimations(int duration) {
		if (duration <= 0){
			duration = 250;
		}
		LinearInterpolator lirInterpolator = new LinearInterpolator();
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(lirInterpolator);
		flipUpAnimation.setDuration(duration);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(lirInterpolator);
		flipDownAnimation.setDuration(duration);
		flipDownAnimation.setFillAfter(true);
	}

	/**
	 * The width is measured without a constraint. A positive explicit height is measured exactly;
	 * otherwise the height is UNSPECIFIED, so the content decides it.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Without a load listener nothing is shown or called, although callers have already set
	 * footerState to 1.
	 */
	private void startLoadMore() {
		if (null != onLoadListener) {
			footerView.setVisibility(View.VISIBLE);
			loadMoreText.setText(R.string.enp_p2refresh_doing_end_refresh);
			loadMoreText.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
			onLoadListener.onLoadMore();
		}
	}

	public void notifyRefresh() {
		if (onRefreshListener != null){
			onRefreshListener.onRefresh();
		}
	}

	Handler handler = new Handler();

	/**
	 * Call this after the refresh data arrives. A background thread waits 1.5 s, then posts the
	 * result row to the handler's thread. It shows a success text if AppUtils reports a network
	 * and a failure text otherwise. After another second it restores the header, so the whole
	 * cycle takes about 2.5 s. An interrupt only prints the trace, and the sequence carries on.
	 */
	public void refreshAsync(){
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						headerView.findViewById(R.id.loadok_div).setVisibility(
								View.VISIBLE);
						TextView resultText = (TextView) headerView
								.findViewById(R.id.textView1);
						if (AppUtils.isNetworkAvailable()) {
							resultText.setText("刷新成功");
						} else {
							resultText.setText("刷新失败");
						}
						headerView.findViewById(R.id.head_contentLayout)
								.setVisibility(View.GONE);
					}
				});
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {

					@Override
					public void run() {
						headerView.findViewById(R.id.loadok_div).setVisibility(View.GONE);
						headerView.findViewById(R.id.head_contentLayout).setVisibility(View.VISIBLE);
						if (moveToFirstItemAfterRefresh) {
							setSelection(0);
						}
						// canRefresh is set back to true here because setAutoRefreshListener
						// turned it off.
						headerState = DONE;
						canRefresh = true;
						headerLastUpdatedText.setText(getResources().getString(R.string.enp_p2refresh_refresh_lasttime) + df.format(new Date()));
						updateHeaderState();
					}
				});

			}
		}.start();
	}

	public ScrollingListener getScrollingListener() {
		return this.scrollingListener;
	}

	/**
	 * totalItemCount counts the header and footer rows. With first=8, visible=7 and total=15,
	 * lastVisibleItem and maxVisibleItem are both 13, which means the last row is on screen.
	 * isContentScrollable is false when everything fits.
	 */
	@Override
	public void onScroll(AbsListView arg0, int firstVisiblePosition,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisiblePosition;
		this.lastVisibleItem = (firstVisiblePosition + visibleItemCount) - 2;
		this.maxVisibleItem = totalItemCount - 2;
		this.isContentScrollable = totalItemCount > visibleItemCount;
	}

	/**
	 * The scrolling listener hears every scroll state change, not only the start of scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.scrollingListener != null) {
			this.scrollingListener.onScrolling();
		}

		if (footerView != null) {
			if (isContentScrollable) {
				loadMoreText.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.VISIBLE);
			} else {
				loadMoreText.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.GONE);

			}
		}

		// A load triggers only at idle, with the last row reached and no load already running.
		if (canLoadMore) {
			if (lastVisibleItem == maxVisibleItem
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& footerState != 1) {
				// 设置显示加载进度
				if (autoLoadMore) {
					if (canRefresh) {// 如果可刷新，则已刷新合理,则显示加载更多
						if (headerState != REFRESHING && isContentScrollable) {
							footerState = 1;// 在LIstView中显示正在加载
							startLoadMore();
							updateFooterState();
						}
					} else {// 如果不可刷新，则直接显示加载更多
						if (isContentScrollable) {
							footerState = 1;// 在LIstView中显示正在加载
							startLoadMore();
							updateFooterState();
						}
					}

				} else {
					// In manual mode reaching the end only shows the click-to-load prompt.
					footerState = 2;
					updateFooterState();
				}
			}
		} else {
			// Removes the footer once; a later setCanLoadMore(true) then adds a new one because no
			// footer remains.
			if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
				footerView.setVisibility(View.GONE);
				removeFooterView(footerView);
			}
		}
	}

	/**
	 * The header logic runs only while refresh is enabled and no footer load is in progress. Every
	 * path except a consumed swipe move still calls super, so the list keeps scrolling normally.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canRefresh) {
			if (canLoadMore && footerState == 1) {
				return super.onTouchEvent(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While SwipeMenuLayout holds a cached view, smoothClose() is called on it. The parent is
				// kept from intercepting, and every move in this gesture is consumed without
				// scrolling the list.
				disallowIntercept = SwipeMenuLayout.getViewCache() != null;
				if (disallowIntercept) {
					requestDisallowInterceptTouchEvent(true);
					SwipeMenuLayout.getViewCache().smoothClose();
				}
				// The start point is recorded only when the list is at its top.
				if (this.firstVisibleItem == 0 && !this.isTouchStarted) {
					this.isTouchStarted = true;
					this.startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				disallowIntercept = false;
				// Releasing before the threshold hides the header again. Releasing while armed
				// starts the refresh and calls the listener.
				if (headerState != REFRESHING && headerState != LOADING) {
					if (headerState == PULL_To_REFRESH) {
						headerState = DONE;
						updateHeaderState();
					}
					if (headerState == RELEASE_To_REFRESH) {
						headerState = REFRESHING;
						updateHeaderState();
						notifyRefresh();
					}
				}
				// Reset for the next gesture, so startY is taken fresh.
				this.isTouchStarted = false;
				this.isRefreshPending = false;
				break;
			case MotionEvent.ACTION_MOVE:
				requestDisallowInterceptTouchEvent(disallowIntercept);
				if (disallowIntercept){
					return true;
				}
				int moveY = (int) event.getY();
				// A drag that began lower in the list starts measuring from the moment the first
				// item becomes visible.
				if (!this.isTouchStarted && this.firstVisibleItem == 0) {
					this.isTouchStarted = true;
					this.startY = moveY;
				}
				if (headerState != REFRESHING && headerState != LOADING
						&& this.isTouchStarted) {
					if (headerState == RELEASE_To_REFRESH) {
						setSelection(0);


						// Finger travel is divided by 3, so a 180 px header needs 540 px of drag
						// to arm. For example, with startY 100 and moveY 400 the drag is 100,
						// which is below 180, so the state drops back to PULL_To_REFRESH.
						if (((moveY - startY) / 3) < headerHeight
								&& (moveY - startY) > 0) {
							headerState = PULL_To_REFRESH;
							updateHeaderState();
						} else if (moveY - startY <= 0) {
							headerState = DONE;
							updateHeaderState();
						}
					}
					if (headerState == PULL_To_REFRESH) {
						setSelection(0);

						if (((moveY - startY) / 3) >= headerHeight) {
							headerState = RELEASE_To_REFRESH;
							isRefreshPending = true;
							updateHeaderState();
						} else if (moveY - startY <= 0) {
							headerState = DONE;
							updateHeaderState();
						}

					}
					// From DONE, any downward movement enters the pull state, and the padding
					// below is updated in the same event.
					if (headerState == DONE && (moveY - startY > 0)) {
						headerState = PULL_To_REFRESH;
						updateHeaderState();
					}
					if (headerState == PULL_To_REFRESH) {
						// With a 180 px header and a 300 px drag the padding is -180 + 100 = -80,
						// so 100 px of the header show.
						headerView.setPadding(0, -1 * headerHeight + (moveY - startY) / 3, 0, 0);
					}
					if (headerState == RELEASE_To_REFRESH) {
						// Past the threshold the padding turns positive, so the header is pushed
						// further down than its own height.
						headerView.setPadding(0, (moveY - startY) / 3 - headerHeight, 0, 0);
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				disallowIntercept = false;
				break;

			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void hideFooter() {
		if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}

	}

	/**
	 * This overloads ListView.setAdapter for BaseAdapter arguments only, and it sets the first
	 * "last updated" time.
	 */
	public void setAdapter(BaseAdapter adapter) {
		//初始化时设置刷新时间
		headerLastUpdatedText.setText(getResources().getString(R.string.enp_p2refresh_refresh_lasttime) + df.format(new Date()));
		super.setAdapter(adapter);
	}

	/**
	 * It affects later scroll triggers and resetFooter; the footer's initial state was fixed when
	 * addFooter ran.
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * Has an effect only if setmIsAutoRefresh(true) was called first. It shows the refreshing
	 * header at once and calls the listener. canRefresh becomes false, so pulls are ignored until
	 * refreshAsync finishes.
	 */
	public void setAutoRefreshListener(AutoRefreshListener listener) {
		if (listener != null) {
			if (isAutoRefresh) {
				this.autoRefreshListener = listener;

				headerView.setPadding(0, 0, 0, 0);
				headerProgressBar.setVisibility(View.VISIBLE);
				setHeaderAnimating(true);
				headerArrowImage.clearAnimation();
				headerArrowImage.setVisibility(View.GONE);
				headerTipsText
						.setText(R.string.enp_p2refresh_doing_head_refresh);
				headerLastUpdatedText.setVisibility(View.VISIBLE);
				canRefresh = false;
				notifyAutoRefresh();
			}
		}
	}

	/**
	 * Enabling adds the footer only if none is attached. Disabling leaves removal to the next
	 * scroll state change.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (canLoadMore && getFooterViewsCount() == 0) {
			addFooter();
		}
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * Requires the footer to exist, since loadMoreText is only bound in addFooter.
	 */
	public void setEndRootViewMsg(String endReachedMsg) {

		loadMoreText.setText(endReachedMsg);
		loadMoreText.setVisibility(View.VISIBLE);
		footerProgressBar.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
	}

	public void setListViewNotScroll(boolean isNotScroll) {
	}

	public void setMoveToFirstItemAfterRefresh(boolean move) {
		this.moveToFirstItemAfterRefresh = move;
	}

	/**
	 * A non-null listener also enables loading and attaches the footer; null is ignored.
	 */
	public void setOnLoadListener(LoadListener onLoadListener) {
		if (onLoadListener != null) {
			this.onLoadListener = onLoadListener;
			this.canLoadMore = true;
			if (canLoadMore && getFooterViewsCount() == 0) {
				addFooter();
			}
		}
	}

	/**
	 * A non-null listener also enables pull to refresh; null leaves the current settings.
	 */
	public void setOnRefreshListener(RefreshListener onRefreshListener) {
		if (onRefreshListener != null) {
			this.onRefreshListener = onRefreshListener;
			this.canRefresh = true;
		}
	}

	/**
	 * 设置滚动监听
	 */
	public void setScrollingListener(ScrollingListener listener) {
		this.scrollingListener = listener;
	}

	private boolean isAutoRefresh;

	public void setmIsAutoRefresh(boolean isAutoRefresh) {
		this.isAutoRefresh  = isAutoRefresh;
	}

	/**
	 * Acts only when a page came back short. page=3, pageSize=20, loadedCount=0 shows the end
	 * message and hides it after 2000 ms. page=1 with loadedCount=5 hides the footer at once, and
	 * page=2 with loadedCount=5 changes nothing.
	 */
	public void checkEndReached(int page, int pageSize, int loadedCount){

		if (loadedCount < pageSize ){

			if (page > 1 && loadedCount == 0){
				setEndRootViewMsg("已经到底了哟");
				Message message = new Message();
				message.what = DISMISS;
				dismissHandler.sendMessageDelayed(message, 2000);
			} else if (page == 1 && loadedCount < pageSize){
				hideFooter();
			}
		}
	}

	/**
	 * 加载更多的回调接口
	 */
	public interface LoadListener {
		public void onLoadMore();
	}

	/**
	 * 滚动的回调接口
	 */
	public interface ScrollingListener {
		// 滚动接口
		public void onScrolling();
	}

	/**
	 * 自动刷新的回调接口
	 */
	public interface AutoRefreshListener {
		// 刷新接口
		public void onAutoRefresh();
	}

	/**
	 * 刷新的回调接口
	 */
	public interface RefreshListener {
		// 刷新接口
		public void onRefresh();
	}


	/**
	 * 启动或停止头部加载动画
	 */
	public void setHeaderAnimating(boolean animating){
		// The header progress view's background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable)headerProgressBar.getBackground();
		if (animating) {
			anim.start();
		} else {
			anim.stop();
		}
	}



	public void notifyAutoRefresh() {
		if (autoRefreshListener != null){
			autoRefreshListener.onAutoRefresh();
		}
	}

	/**
	 * 重置底部
	 */
	public void resetFooter(){
		// With autoLoadMore, state 3 makes updateFooterState change nothing. Otherwise it shows
		// the click-to-load prompt.
		if (autoLoadMore) {
			footerState = 3;
		} else {
			footerState = 2;
		}
		updateFooterState();
	}
}
