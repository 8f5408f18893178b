/*
 * Wraps an IabHelper instance as a lazily created singleton that Unity code calls to set up
 * billing, buy, consume, restore and list products, and reports each outcome back through
 * UtilsForUnity callbacks. initIabHelper must run first, since every other method uses mHelper.
 * The shared mPurchaedItems list caches owned purchases: setup fills it from an inventory query,
 * successful purchases add to it, and successful consumes remove the matching SKU. Nearly every
 * path ends with OnWaittingTaskFinished and HideLoaddingDialog, so the Unity side stops waiting on
 * success, failure or exception.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.content.Intent;

import com.lorsavan.unityplugin.UtilsForUnity;
import com.hwd.game.cat.pack.master.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingUtils {
	  /**
	   * Created on the first getInstance call and reused after that.
	   */
	  private static InAppBillingUtils sInstance;
	  private IabHelper mHelper;
	  /**
	   * Read by buyItem to decide whether an item is already owned, and by restoreItems to avoid a
	   * new inventory query when it is not empty.
	   */
	  private List<Purchase> mPurchaedItems = new ArrayList<Purchase>();
	  /**
	   * Passed to launchPurchaseFlow, so the activity must forward results carrying this code to
	   * handleActivityResult for the purchase listener to fire.
	   */
	  public static int REQUEST_CODE_BUY_ITEM = 100001;
	  
	  public static InAppBillingUtils getInstance() {
	    if (sInstance == null) {
	      sInstance = new InAppBillingUtils();
	    }
	    return sInstance;
	  }
	  
	  public void initIabHelper() {
	    mHelper = new IabHelper(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getString(R.string.iap_base64_code));
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	      @Override
	      public void onIabSetupFinished(IabResult result) {
	        if (result.isSuccess()) {
	          try {
	            // Cleared before the query refills it, so calling initIabHelper again does not
	            // duplicate entries.
	            mPurchaedItems.clear();
	            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
	              @Override
	              public void onQueryInventoryFinished(IabResult result, Inventory inv) {
	                if (result.isSuccess()) {
	                  mPurchaedItems.addAll(inv.getAllPurchases());
	                }
	              }
	            });
	          } catch (Exception ex) {
	            ex.printStackTrace();
	          }
	        }
	      }
	    });
	  }
	  
	  /**
	   * mHelper is set to null even when dispose throws, so a later call needs initIabHelper
	   * again.
	   */
	  public void destroyIabHelper() {
	    if (mHelper != null) {
	      try {
	        mHelper.dispose();
	      } catch (Exception ex) {
	        ex.printStackTrace();
	      }
	    }
	    mHelper = null;
	  }
	  
	  /**
	   * Returns whatever IabHelper reports about having handled the result.
	   */
	  public boolean handleActivityResult(int requestcode, int resultcode, Intent data) {
	    return mHelper.handleActivityResult(requestcode, resultcode, data);
	  }
	  
	  /**
	   * Three cases: SKU not cached as owned goes straight to doBuyItem; owned with isConsume true
	   * is consumed first and then bought again; owned with isConsume false reports failure
	   * without launching a purchase. For example, buying an owned "gem" with isConsume true
	   * consumes it, drops it from the cache, then buys "gem".
	   */
	  public void buyItem(final String itemid, final boolean isConsume) {
	    Purchase target = null;
	    boolean paid = false;//付费标志
	    if (!mPurchaedItems.isEmpty()) {
	      for (Purchase purchase : mPurchaedItems) {
	        if (itemid.equals(purchase.getSku())) {
	          paid = true;
	          target = purchase;
	          break;
	        }
	      }
	    }
	    if (!paid) {
	      doBuyItem(itemid, isConsume);
	    } else if (isConsume) {
	      try {
	        mHelper.consumeAsync(target, new IabHelper.OnConsumeFinishedListener() {
	          @Override
	          public void onConsumeFinished(Purchase purchase, IabResult result) {
	            if (result.isSuccess()) {
	              for (Purchase item : mPurchaedItems) {
	                if (item.getSku().equals(purchase.getSku())) {
	                  // The loop breaks right after remove, so the list is not iterated further
	                  // after being changed.
	                  mPurchaedItems.remove(item);
	                  break;
	                }
	              }
	              //继续购买
	              doBuyItem(itemid, isConsume);
	            } else {
	              // A failed consume ends the task as failed and no new purchase is started.
	              UtilsForUnity.OnWaittingTaskFinished(false);
	              //等待任务完成
	              UtilsForUnity.HideLoaddingDialog();
	            }
	          }
	        });
	      } catch (Exception ex) {
	        UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	        UtilsForUnity.HideLoaddingDialog();
	      }
	    } else {
	      UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	      UtilsForUnity.HideLoaddingDialog();
	    }
	  }
	  
	  /**
	   * Reports every non-consumable SKU through OnRestoreItemFinished and finishes the task with
	   * true only if at least one was found; it queries the store only when the cache is empty,
	   * otherwise it trusts the cache.
	   */
	  public void restoreItems() {
	    try {
	      if (mPurchaedItems.isEmpty()) {
		      //重新刷库存
		      mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
		        @Override
		        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		          boolean paid = false;//付费标志
		          if (result.isSuccess()) {
		            List<Purchase> items = inv.getAllPurchases();
		            for (Purchase purchase : items) {
		              //非消耗品
		              if (!isConsumeItem(purchase.getSku())) {
		                //回调：还原物品
		              		UtilsForUnity.OnRestoreItemFinished(purchase.getSku());
		                paid = true;
		              }
		            }
		          }
	            // Runs whether or not the query succeeded, so a failed query finishes with false.
	            UtilsForUnity.OnWaittingTaskFinished(paid);//等待任务完成
	            UtilsForUnity.HideLoaddingDialog();
		        }
		      });
	      } else {
	        boolean paid = false;//付费标志
	        for (Purchase purchase : mPurchaedItems) {
	          if (!isConsumeItem(purchase.getSku())) {
	            //回调：还原物品
	          	UtilsForUnity.OnRestoreItemFinished(purchase.getSku());
	              paid = true;
	          }
	        }
	        UtilsForUnity.OnWaittingTaskFinished(paid);//等待任务完成
	        UtilsForUnity.HideLoaddingDialog();
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	      UtilsForUnity.HideLoaddingDialog();
	    }
	  }
	  
	  /**
	   * An item counts as consumable unless its id appears in the iap_unconsume_item_ids array
	   * resource; an empty array makes every item consumable.
	   */
	  public boolean isConsumeItem(String itemid) {
	    String[] unconsumeids = UnityPlayer.currentActivity.getResources().getStringArray(R.array.iap_unconsume_item_ids);
	    boolean isconsume = true;
	    for (String id : unconsumeids) {
	      if (itemid.equals(id)) {
	        isconsume = false;
	        break;
	      }
	    }
	    return isconsume;
	  }
	  
	  /**
	   * Launches the purchase flow; the listener only fires after handleActivityResult passes on
	   * the matching activity result.
	   */
	  private void doBuyItem(final String itemid, final boolean isConsume) {
	    try {
	      mHelper.launchPurchaseFlow(
	          UnityPlayer.currentActivity, 
	          itemid, 
	          REQUEST_CODE_BUY_ITEM, 
	          new IabHelper.OnIabPurchaseFinishedListener() {
	            @Override
	            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	              if (result.isSuccess()) {
	                // Added before consuming so the consume callback can find and remove the same
	                // SKU.
	                mPurchaedItems.add(purchase);
	                //是否要消耗物品
	                if (isConsume) {
	                  try {
	                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
	                      @Override
	                      public void onConsumeFinished(Purchase purchase, IabResult result) {
	                        if (result.isSuccess()) {
	                          for (Purchase item : mPurchaedItems) {
	                            if (item.getSku().equals(purchase.getSku())) {
	                              mPurchaedItems.remove(item);
	                              break;
	                            }
	                          }
	                        }
	                        // The purchase itself already succeeded, so the task is reported as
	                        // done with true whether or not the consume succeeded.
	                        UtilsForUnity.OnWaittingTaskFinished(true);//等待任务完成      
	                        UtilsForUnity.HideLoaddingDialog();
	                      }
	                    });
	                  } catch (Exception ex) {
	                    UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	                    UtilsForUnity.HideLoaddingDialog();
	                  }
	                } else {
	                  UtilsForUnity.OnWaittingTaskFinished(true);//等待任务完成
	                  UtilsForUnity.HideLoaddingDialog();
	                }
	                //支付成功
	                UtilsForUnity.OnBuyItemFinished(purchase.getSku(), "1");
	              } else {
	                UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	                UtilsForUnity.HideLoaddingDialog();
	                //支付失败
	                UtilsForUnity.OnBuyItemFinished(itemid, "0");
	              }
	            }
	          });
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	      UtilsForUnity.HideLoaddingDialog();
	    }
	  }//itemid以逗号分隔；回调结果格式：IID&标题&详情&价格,多个物品项用^符号隔开
	  
	  /**
	   * Splits the ids on commas and drops empty pieces, so "a,,b" queries ["a","b"]. The result
	   * has one sku&title&description&price entry per id with details found, each followed by ^,
	   * e.g. "a&T&D&$1^b&T2&D2&$2^"; ids without details are left out.
	   */
	  public void GetAllPurchasableItems(String itemid) {
		  String[] tempIds = itemid.split(",");
		  final ArrayList<String> purchaseids = new ArrayList<String>();
		  for (String tempid : tempIds) {
			  if (tempid == null || "".equals(tempid)) {
				  continue;
			  }
			  purchaseids.add(tempid);
		  }
		  try {
		  mHelper.queryInventoryAsync(true, purchaseids, null, new IabHelper.QueryInventoryFinishedListener() {
			  @Override
			  public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				  boolean success = false;
				  if (result.isSuccess()) {
					  StringBuffer buffer = new StringBuffer("");
					  for (String purchaseid : purchaseids) {
						  SkuDetails skuinfo = inv.getSkuDetails(purchaseid);
						  if (skuinfo != null) {
							  buffer.append(skuinfo.getSku()
										  + "&" + skuinfo.getTitle() 
										  + "&" + skuinfo.getDescription() 
										  + "&" + skuinfo.getPrice() 
										  + "^");
						  }
					  }
					  //回调：获取所有商品列表
					  success = true;
					  // An empty string is sent when none of the ids had details.
					  UtilsForUnity.OnGetAllPurchasableItemsFinished(buffer.toString());
				  } 
				  // Runs after both outcomes, so a failed query finishes with false and sends no
				  // item list.
				  UtilsForUnity.OnWaittingTaskFinished(success);//等待任务完成
		          UtilsForUnity.HideLoaddingDialog();
			  }
		  });
		  	} catch (Exception ex) {
	              UtilsForUnity.OnWaittingTaskFinished(false);//等待任务完成
	              UtilsForUnity.HideLoaddingDialog();
	          }
	  }
	  
}
