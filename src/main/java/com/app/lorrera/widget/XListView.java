/*
 * A ListView with a pull-down header that triggers a refresh and a footer row that triggers
 * loading more. Touch events drive the header through states. A short pull shows the arrow, a pull
 * past the header height flips it, and lifting then enters refreshing and calls onRefresh.
 * showRefreshResult later shows the outcome and returns the header to its resting state. Scroll
 * callbacks track the visible range. When scrolling stops with the footer row on screen, onLoad
 * fires automatically, or the footer shows a click prompt. Callers enable each feature through its
 * setters and report results with updateEndState and resetFooterState.
 */
package com.app.lorrera.widget;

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

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView implements OnScrollListener{

    /**
     * Called on every scroll-state change, before any load-more handling.
     */
    public interface ScrollingListener {
		void onScrolling();
	}
	private ScrollingListener scrollingListener;
	
	private ImageView headerArrow;
	private ImageView headerProgress;
	/**
	 * headState holds a HEAD_ value and footState holds a FOOT_ value. The two sets reuse the
	 * numbers 1 to 3, so a value from one set must never be compared with the other set.
	 */
	private int headState, footState;
    private static final int HEAD_DONE = 0;
    private static final int HEAD_RELEASE = 1;
    private static final int HEAD_REFRESHING = 2;
    private static final int HEAD_NORMAL = 3;
    private static final int HEAD_DISENABLE = 4;
    private static final int FOOT_LOADING = 1;
    private static final int FOOT_UNLOAD = 2;
    private static final int FOOT_AUTO = 3;
	
	/**
	 * rotateUp turns the arrow from 0 to -180 degrees when the pull passes the threshold, and
	 * rotateDown turns it back.
	 */
	private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;
    
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private View footerView;
    private TextView headerTipsText, headerUpdatedText;
    private ProgressBar footerProgress;
    private TextView footerText;
    
    /**
     * pullStarted marks a pull that began while the first row was at the top. touchStartY is the Y
     * position where that pull began. flipped records that the arrow was rotated up, so that
     * sliding back plays rotateDown.
     */
    private boolean pullStarted, flipped;
    private int headerHeight, touchStartY;
    
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the header is built here. The footer is created later, when load-more is switched
		// on.
		init(context);
		
		setFooterDividersEnabled(false);
	}
	private void setHeadLoading(boolean loading) {
		// The progress image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable headerAnimation = (AnimationDrawable) headerProgress.getBackground();
		if (loading) {
			headerProgress.setVisibility(View.VISIBLE);
			headerAnimation.start();
		}
		else {
			headerProgress.setVisibility(View.GONE);
			headerAnimation.stop();
		}
	}
	
    /**
     * Hides the footer when it receives a message whose what is 18; updateEndState sends that
     * message with a delay. The no-argument Handler binds to the looper of the thread that builds
     * the view.
     */
    Handler hideFooterHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 18) {
            	hideFooter();
            }
        };
    };
	
    private void initFooterView() {
		// The view is inflated without a parent, so it has no layout params of its own.
		footerView = inflater.inflate(R.layout.plug_listfooter_more, null);
		footerView.setVisibility(View.VISIBLE);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.load_more);
		
		// A click starts loading only if load-more is enabled, no load is running and the content
		// scrolls. When refresh is also enabled, the header must not be refreshing.
		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canLoadMore){
					if(canRefresh){
						if(footState != FOOT_LOADING && headState != HEAD_REFRESHING && contentScrollable) {
							footState = FOOT_LOADING;
							startLoadMore();
						}
					}
					else{
						if(footState != FOOT_LOADING){
							if(contentScrollable){
								footState = FOOT_LOADING;
								startLoadMore();
							}
						}
					}
				}
			}
		});
		
		addFooterView(footerView);
		
		// In auto mode the footer waits for a scroll to stop. In manual mode it waits for a click.
		if(autoLoadMore){
			footState = FOOT_AUTO;
        }
		else
			footState = FOOT_UNLOAD;
	}
	
    private void initHeaderView() {
    	headerView = (LinearLayout) inflater.inflate(R.layout.plug_head, null);
        headerArrow = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        headerArrow.setMinimumWidth(70);
        headerArrow.setMinimumHeight(50);
        headerProgress = (ImageView) headerView.findViewById(R.id.head_progressBar);
        headerTipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        headerUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        
        // The header is measured before layout to learn its height. A negative top padding of that
        // height then hides it above the list, and pulling shrinks that padding.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.getMeasuredWidth();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        
        // The false argument makes the header row unselectable.
        addHeaderView(headerView, null, false);
        headState = HEAD_NORMAL;
    }
    
    /**
     * In the loading state the text is rewritten only when it differs. The auto state leaves the
     * footer as it is.
     */
    private void updateFooterState() {
    	if(canLoadMore){
        	switch (footState) {
    		case FOOT_LOADING:
    			if(!footerText.getText().toString().equals(getContext().getString(R.string.p2refresh_doing_end_refresh))){
	    			footerText.setText(R.string.p2refresh_doing_end_refresh);
		    		footerText.setVisibility(View.VISIBLE);
		    		footerProgress.setVisibility(View.VISIBLE);
    			}
    			break;
    		case FOOT_UNLOAD:
    			footerText.setText(R.string.p2refresh_end_click_load_more);
	    		footerText.setVisibility(View.VISIBLE);
	    		footerProgress.setVisibility(View.GONE);
	    		footerView.setVisibility(View.VISIBLE);
    			break;
    		case FOOT_AUTO:
    			break;
    		}
    	}
    }
    
    /**
     * Applies headState to the header views. Release shows the arrow and, if it was flipped,
     * rotates it back. Refreshing opens the header fully with the spinner. Normal hides the header
     * again. Done flips the arrow and shows the release text.
     */
    private void updateHeadState() {
    	switch (headState) {
		case HEAD_RELEASE:
			setHeadLoading(false);
			headerTipsText.setVisibility(View.VISIBLE);
			headerUpdatedText.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.VISIBLE);
            if (flipped) {
            	flipped = false;
            	headerArrow.clearAnimation();
            	headerArrow.startAnimation(rotateDown);
                headerTipsText.setText(R.string.p2refresh_pull_to_refresh);
            } else {
            	headerTipsText.setText(R.string.p2refresh_pull_to_refresh);
            }
			break;
		case HEAD_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			setHeadLoading(true);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.GONE);
            headerTipsText.setText(R.string.p2refresh_doing_head_refresh);
            headerUpdatedText.setVisibility(View.VISIBLE);
			break;
		case HEAD_NORMAL:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			setHeadLoading(false);
			headerProgress.setVisibility(View.GONE);
			headerArrow.clearAnimation();
			headerArrow.setImageResource(R.mipmap.xia);
            headerTipsText.setText(R.string.p2refresh_pull_to_refresh);
            headerUpdatedText.setVisibility(View.VISIBLE);
			break;
		case HEAD_DONE:
			headerArrow.setVisibility(View.VISIBLE);
			setHeadLoading(false);
			headerTipsText.setVisibility(View.VISIBLE);
			headerUpdatedText.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(rotateUp);
            headerTipsText.setText(R.string.p2refresh_release_refresh);
			break;
		}
    }
    
    private void init(Context context) {
    	inflater = LayoutInflater.from(context);
		initHeaderView();
		
		// The list listens to its own scrolling. A later setOnScrollListener call on this view
		// would replace this listener, because a ListView keeps a single scroll listener.
		super.setOnScrollListener(this);

		initAnimations(0);
	}
    
    private void initAnimations(int i) {
    	// A duration of zero or less falls back to 250 ms.
    	if(i <= 0)
    		i = 250;
    	LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(linearInterpolator);
        rotateUp.setDuration(i);
        // setFillAfter keeps the arrow at its final angle after the animation ends.
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(linearInterpolator);
        rotateDown.setDuration(i);
        rotateDown.setFillAfter(true);
	}
    
    /**
     * Measures a view that is not attached yet. Width is measured against an unspecified parent
     * spec. Height is exact when the layout params give a positive height; otherwise it is
     * unspecified, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * autoLoadMore defaults to true. canLoadMore and canRefresh stay false until a setter or
     * listener turns them on.
     */
    private boolean autoLoadMore = true;
    private boolean canLoadMore = false;
    private boolean canRefresh = false;
    private boolean contentScrollable;
    private OnLoadListener onLoadListener;
    private OnRefreshListener onRefreshListener;
    /**
     * lastVisibleItem and maxItemIndex are both stored 2 lower than the real positions, so
     * comparing them still compares the last visible row with the last row.
     */
    private int firstVisibleItem, lastVisibleItem;
    private int maxItemIndex;
    
    private void startLoadMore(){
    	// Without an OnLoadListener nothing is shown or called.
    	if(onLoadListener != null){
            footerText.setText(R.string.p2refresh_doing_end_refresh);
    		footerText.setVisibility(View.VISIBLE);
    		footerProgress.setVisibility(View.VISIBLE);
    		footerView.setVisibility(View.VISIBLE);
    		onLoadListener.onLoad();
    	}
    }
 
	/**
	 * Must be called after a refresh finishes, because the header stays in the refreshing state
	 * until then. A background thread waits 1.5 s and shows a success or failure banner, chosen by
	 * network availability. After another 1 s it restores the header, optionally jumps to the top,
	 * stamps the update time and returns to the normal state.
	 */
	public void showRefreshResult() {
		new Thread(){
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// View changes are posted to uiHandler because this code runs off the UI thread.
				uiHandler.post(new Runnable() {
					public void run() {
						headerView.findViewById(R.id.loadok_div).setVisibility(View.VISIBLE);
						TextView headerText = (TextView) headerView.findViewById(R.id.textView1);
						if(CommonUtils.isNetworkAvailable())
							headerText.setText("刷新成功");
						else
							headerText.setText("刷新失败");
						headerView.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);	
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					public void run() {
						headerView.findViewById(R.id.loadok_div).setVisibility(View.GONE);
						headerView.findViewById(R.id.head_contentLayout).setVisibility(View.VISIBLE);

						// The jump to the top happens only if setMoveToFirstItemAfterRefresh(true)
						// was called.
						if(moveToFirstAfterRefresh)
							setSelection(0);
						headState = HEAD_NORMAL;
						headerUpdatedText.setText(getResources().getString(R.string.p2refresh_refresh_lasttime) 
			            		+ new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(new Date()));
						updateHeadState();
					}
				});
			}
		}.start();
	}

    /**
     * Created when the view is constructed, so posted work runs on that thread.
     */
    Handler uiHandler = new Handler();
	private boolean moveToFirstAfterRefresh = false;

    public ScrollingListener getScrollingListener() {
    	return scrollingListener;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Example: 20 data rows plus header and footer give a total of 22. With first 12 and
		// visible 10, last is 20 and max is 20, so the footer row is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
		this.maxItemIndex = totalItemCount - 2;
		// The content counts as scrollable only when not every row fits on screen.
		if(totalItemCount > visibleItemCount){
			contentScrollable = true;
		}
		else
			contentScrollable = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollingListener != null) scrollingListener.onScrolling();
        if(scrollState == SCROLL_STATE_IDLE){
			// Adding 2 back passes firstVisibleItem and firstVisibleItem + visibleItemCount to the
			// image callback.
			dispatchScrollPosition(firstVisibleItem,lastVisibleItem + 2);
        }
        if(footerView != null){
	    	// When everything fits on one screen, the footer's text and spinner are hidden.
	    	if(!contentScrollable){
	    		footerText.setVisibility(View.GONE);
	        	footerProgress.setVisibility(View.GONE);
	    	}
	    	else{
	    		footerText.setVisibility(View.VISIBLE);
	        	footerProgress.setVisibility(View.VISIBLE);
	    	}
        }
        if(canLoadMore){
            // Auto-loading needs the footer row visible, scrolling stopped and no load running.
            // When refresh is enabled, the header must not be refreshing either.
            if(lastVisibleItem == maxItemIndex && scrollState == SCROLL_STATE_IDLE && footState != FOOT_LOADING) {
            	if(autoLoadMore){
	            	if(canRefresh){
	            		if(headState != HEAD_REFRESHING && contentScrollable) {
	            			footState = FOOT_LOADING;
	                		startLoadMore();
	                		updateFooterState();
	                	}
	            	}
	            	else{
	            		if(contentScrollable) {
	            			footState = FOOT_LOADING;
	                		startLoadMore();
	                		updateFooterState();
	                	}
	            	}
            	}
            	else{
            		// In manual mode, reaching the end only shows the click prompt.
            		footState = FOOT_UNLOAD;
            		updateFooterState();
            	}
             }
        }
        else if (footerView != null && footerView.getVisibility() == View.VISIBLE){
        	footerView.setVisibility(View.GONE);
        	removeFooterView(footerView);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling runs only when refresh is enabled, and it is skipped while a load-more is
		// in progress.
		if(canRefresh){
		    if ( canLoadMore && footState == FOOT_LOADING ) {
				return super.onTouchEvent(ev);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can begin only while the first visible row is at index 0.
				if(firstVisibleItem == 0 && pullStarted == false){
					pullStarted = true;
					touchStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int touchY = (int) ev.getY();
				if(!pullStarted && firstVisibleItem == 0){
					pullStarted = true;
					touchStartY = touchY;
				}
				// Moves are ignored while refreshing, while disabled, or before a pull has begun.
				if(headState == HEAD_REFRESHING || !pullStarted || headState == HEAD_DISENABLE){
					break;
				}
				if(headState == HEAD_DONE) {
					setSelection(0);
					// The drag is divided by 3 as resistance. Example: with a 150px header, a
					// 300px drag gives 100, which stays below the threshold; 450px gives 150 and
					// reaches it.
					if((((touchY - touchStartY)) / 3) < headerHeight && (touchY - touchStartY) > 0){
						headState = HEAD_RELEASE;
						updateHeadState();
					}
					else if((touchY - touchStartY) <= 0){
						headState = HEAD_NORMAL;
						updateHeadState();
					}
	            }
	            if(headState == HEAD_RELEASE ) {
					setSelection(0);
					if((((touchY - touchStartY)) / 3) >= headerHeight ){
						headState = HEAD_DONE;
			        	// flipped lets a return to the release state play the reverse rotation.
			        	flipped = true;
			        	updateHeadState();
					}
					else if((touchY - touchStartY) <= 0){
						headState = HEAD_NORMAL;
						updateHeadState();
					}
	            }
	            if( headState == HEAD_NORMAL ) {
	                if( (touchY - touchStartY) > 0) {
	                	headState = HEAD_RELEASE;
	                	updateHeadState();
	                }
	           }
	            if(headState == HEAD_RELEASE) {
					// Example: a header of 150 with a 300px drag gives padding -150 + 100 = -50,
					// so 100px of the header shows.
					headerView.setPadding(0, -1 * headerHeight + (touchY -touchStartY)/3, 0, 0);
	           }
	           if(headState == HEAD_DONE) {
	            	// Past the threshold, extra drag becomes positive padding and pushes the
	            	// header lower. Example: 600/3 - 150 = 50.
	            	headerView.setPadding(0, ((touchY -touchStartY)/3) - headerHeight,0, 0);
	           }
	           break;
			case MotionEvent.ACTION_UP:
				// On lift, a short pull snaps back, and a pull past the threshold starts
				// refreshing and calls the listener.
				if(headState != HEAD_REFRESHING && headState != HEAD_DISENABLE){
					if(headState == HEAD_RELEASE){
						headState = HEAD_NORMAL;
						updateHeadState();
					}
					if(headState == HEAD_DONE){
						headState = HEAD_REFRESHING;
						updateHeadState();
						this.notifyRefresh();
					}
				}
				// Cleared so that the next gesture has to start a new pull.
				pullStarted = false;
				flipped = false;
				break;
			default:
				break;
			}
		}
			
		return super.onTouchEvent(ev);
	}
	
    /**
     * Hides the footer but keeps it in the list, so it can be shown again.
     */
    public void hideFooter() {
    	if(footerView != null && footerView.getVisibility() == View.VISIBLE){
            footerView.setVisibility(View.GONE);
        }
    }

	/**
	 * This overload takes a BaseAdapter. Calls whose static type is ListAdapter go to
	 * ListView.setAdapter and skip the timestamp.
	 */
	public void setAdapter(BaseAdapter adapter) {
		headerUpdatedText.setText(getResources().getString(R.string.p2refresh_refresh_lasttime) 
            		+ new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(new Date()));
		super.setAdapter(adapter);
	}
	
	public interface OnRefreshListener {
        public void onRefresh();
    }
	
	public interface OnLoadListener {
        public void onLoad();
    }
    /**
     * 设置是否自动加载更多
     * @param autoLoadMore 默认true
     */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}
	
	private CanLoadImageListener canLoadImageListener;

    //加载图片相关的接口回调
    public interface CanLoadImageListener {
        //滚动停止时回调当前可见范围
        void onVisibleRangeChanged(int firstVisibleItem, int visibleItemCount);
    }

    /**
     * A null argument is ignored, so the listener cannot be cleared here.
     */
    public void setCanLoadImageListener(CanLoadImageListener l) {
        if(l != null)
        	canLoadImageListener = l;
    }
    
	/**
	 * Enabling builds the footer once. Disabling only clears the flag; the footer is removed on
	 * the next scroll-state change.
	 */
	public void setCanLoadMore(boolean b) {
		canLoadMore = b;
		if(canLoadMore){
			if(getFooterViewsCount() == 0) initFooterView();
		}
	}
	
	public void setCanRefresh(boolean b) {
		canRefresh = b;
	}
	
	/**
	 * Setting a non-null listener also enables load-more and builds the footer if needed.
	 */
	public void setOnLoadListener(OnLoadListener l) {
		if(l != null){
			onLoadListener = l;
			canLoadMore = true;
			if(getFooterViewsCount() == 0) initFooterView();
		}
	}
	
	/**
	 * Setting a non-null listener also enables pull-to-refresh.
	 */
	public void setOnRefreshListener(OnRefreshListener l) {
		if(l != null){
			onRefreshListener = l;
			canRefresh = true;
		}
	}

	public void setScrollingListener(ScrollingListener l) {
		scrollingListener = l;
	}
	
	public void notifyRefresh(){
		if(onRefreshListener != null){
			onRefreshListener.onRefresh();
		}
	}

	//设置加载更多界面
	public void updateEndState(int pageNum, int pageSize, int num){
		
		// Reacts to a page shorter than pageSize. Example: page 3, size 20 and 0 rows show the end
		// message, which hides after 2 s. Page 1 with 5 rows hides the footer at once. A later
		// page with 1 to 19 rows changes nothing.
		if(num < pageSize){
			if(pageNum > 1 && num == 0){
				setEndRootViewMsg("已经到底了哟");
				Message msg = new Message();
	        	msg.what = 18;
	        	hideFooterHandler.sendMessageDelayed(msg, 2000);
			}
			else if(pageNum == 1 && num < pageSize){
				
				hideFooter();
			}
		}
	}

	public void dispatchScrollPosition(int firstVisibleItem, int lastVisibleItem) {
		if(canLoadImageListener != null){
			canLoadImageListener.onVisibleRangeChanged(firstVisibleItem,lastVisibleItem);
		}
    }
	
	/**
	 * The footer must already exist, through setCanLoadMore(true) or setOnLoadListener, or these
	 * fields are null.
	 */
	public void setEndRootViewMsg(String msg) {
    	footerText.setText(msg);
		footerText.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Should be called after a load finishes, because the loading state blocks both automatic and
	 * clicked loads.
	 */
	public void resetFooterState(){
		if(autoLoadMore){
			footState = FOOT_AUTO;
		}
		else{
			footState = FOOT_UNLOAD;
		}
		updateFooterState();
	}
	
	/**
	 * Read by showRefreshResult when the refresh banner closes.
	 */
	public void setMoveToFirstItemAfterRefresh(boolean flag){
		moveToFirstAfterRefresh = flag;
	}
}
