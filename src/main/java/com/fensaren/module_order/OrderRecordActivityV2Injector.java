/*
 * Contract the component uses to inject dependencies into an OrderRecordActivityV2.
 */
package com.fensaren.module_order;

public interface OrderRecordActivityV2Injector {
  void injectOrderRecordActivityV2(OrderRecordActivityV2 orderRecordActivityV2);
}
