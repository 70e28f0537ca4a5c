package com.fensaren.module_home.change_schedule;

/**
 * Hilt_AutoBatchSettlementHistoryActivity casts its generated component to this interface; the component implements it.
 */
public interface AutoBatchSettlementHistoryActivityInjector {
  void injectAutoBatchSettlementHistoryActivity(AutoBatchSettlementHistoryActivity autoBatchSettlementHistoryActivity);
}
