// Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner, not served by any
// registry): makes one page holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
