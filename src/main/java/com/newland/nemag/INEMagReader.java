/*
 * Contract for a card reader: report presence and swipe state, start or stop waiting for a swipe,
 * and release it.
 */
package com.newland.nemag;

public abstract interface INEMagReader
{
  public abstract boolean isReaderPresent();
  
  public abstract boolean isWaitingSwipe();
  
  public abstract void removeReader();
  
  public abstract boolean startSwipeCard();
  
  public abstract boolean startSwipeCard(long timeout);
  
  public abstract void stopSwipeCard();
}
