// Stand-in for Facebook Audience Network (pre-4.99 API) com.facebook.ads.Ad.
package com.facebook.ads;

public interface Ad {
}
