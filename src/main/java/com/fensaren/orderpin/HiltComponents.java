/*
 * Builds and wires the app's object graph for Hilt. SingletonCImpl owns the modules and, through
 * DoubleCheck, creates the API clients, database, print queue and managers once. It also hands out
 * builders for the retained, activity, fragment, service and view model components, and each of
 * those keeps references to its parents. A view model request goes from an activity's or
 * fragment's getInternalFactoryFactory to a fresh ViewModelCBuilder and then to getViewModelMap,
 * whose SwitchingProviders build the view model and new repositories on each get(). Only the
 * application, SplashActivity, PrinterStatusService and GoFoodLoginViewModel receive member
 * injection. Builder.build needs an ApplicationContextModule, and provider ids, fields and switch
 * cases must stay in step.
 */
package com.fensaren.orderpin;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.fensaren.data.bar_tab.repository.BarTabRepository;
import com.fensaren.data.call_waiter.repository.FenveTixRepository;
import com.fensaren.data.cash_box.repository.CashBoxRepository;
import com.fensaren.data.cds.repository.CDSRepository;
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.crm.repository.CRMRepository;
import com.fensaren.data.delivery.common.service.PollService;
import com.fensaren.data.delivery.go_food.GoFoodRepository;
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository;
import com.fensaren.data.dish.repository.DishRepository;
import com.fensaren.data.dish.repository.DishesRepository;
import com.fensaren.data.inventory.repository.InventoryRepository;
import com.fensaren.data.login.repository.LoginRepository;
import com.fensaren.data.online_pay.repository.OnlinePayRepository;
import com.fensaren.data.order.repository.CloudPrinterRepository;
import com.fensaren.data.order.repository.OrderRepository;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.printer.work.PrintStatusViewModel;
import com.fensaren.data.report.repository.ReportRepository;
import com.fensaren.data.shop.repository.ShopRepository;
import com.fensaren.data.table.repository.TableRepository;
import com.fensaren.export_db.AppDatabase;
import com.fensaren.module_checkout.BillActivity;
import com.fensaren.module_checkout.ghl_pay.scan.ScanActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel;
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel;
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel;
import com.fensaren.module_checkout.view_model.BillViewModel;
import com.fensaren.module_checkout.view_model.CalculatorViewModel;
import com.fensaren.module_checkout.view_model.NumericInputViewModel;
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel;
import com.fensaren.module_crm.CRMViewModel;
import com.fensaren.module_crm.address.AddNewAddressActivity;
import com.fensaren.module_crm.address.AddNewAddressViewModel;
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel;
import com.fensaren.module_crm.gift_card.GiftCardActivity;
import com.fensaren.module_crm.gift_card.GiftCardViewModel;
import com.fensaren.module_crm.invoice.InvoiceActivity;
import com.fensaren.module_crm.invoice.InvoiceViewModel;
import com.fensaren.module_crm.invoice.IsraelInvoiceActivity;
import com.fensaren.module_crm.invoice.IsraelInvoiceViewModel;
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragment;
import com.fensaren.module_crm.nfc.NfcScanActivity;
import com.fensaren.module_crm.nfc.NfcScanViewModel;
import com.fensaren.module_delivery.common.repository.DeliveryRepository;
import com.fensaren.module_delivery.go_food.login.viewmodel.GoFoodLoginViewModel;
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel;
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository;
import com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel;
import com.fensaren.module_delivery.login.DeliveryLoginActivity;
import com.fensaren.module_delivery.login.DeliveryLoginViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel;
import com.fensaren.module_delivery.order_detail.OrderPinOnlineOrderDetailActivity;
import com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity;
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel;
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel;
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel;
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel;
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel;
import com.fensaren.module_delivery.stores_status.view_model.GoFoodStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel;
import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.attendance.AttendanceListFragment;
import com.fensaren.module_home.attendance.AttendanceViewModel;
import com.fensaren.module_home.call_waiter.FenveTixViewModel;
import com.fensaren.module_home.cash_box.CashBoxFragment;
import com.fensaren.module_home.cash_box.CashBoxViewModel;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.DailySettlementActivity;
import com.fensaren.module_home.change_schedule.EndShiftActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.ShiftDetailActivity;
import com.fensaren.module_home.change_schedule.ShiftManagementActivity;
import com.fensaren.module_home.change_schedule.detail.CategoryListViewModel;
import com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel;
import com.fensaren.module_home.change_schedule.detail.ProductListViewModel;
import com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel;
import com.fensaren.module_home.change_schedule.detail.TopUpListViewModel;
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel;
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel;
import com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel;
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftSettlementListViewModel;
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel;
import com.fensaren.module_home.change_schedule.tips.TipsListViewModel;
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel;
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel;
import com.fensaren.module_home.new_ui.HomeFragment;
import com.fensaren.module_home.new_ui.HomeViewModel;
import com.fensaren.module_login.LoginViewModel;
import com.fensaren.module_login.token_invalid.TokenInValidActivity;
import com.fensaren.module_login.ui.LoginActivity;
import com.fensaren.module_order.OrderRecordActivityV2;
import com.fensaren.module_order.OrderRecordViewModel;
import com.fensaren.module_order.OrderRecordViewModelV2;
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel;
import com.fensaren.module_order.common_order.CommonOrderActivity;
import com.fensaren.module_order.common_order.CommonOrderFragment;
import com.fensaren.module_order.common_order.CommonOrderViewModel;
import com.fensaren.module_order.orderDetail.OrderDetailActivity;
import com.fensaren.module_order.orderDetail.OrderDetailViewModel;
import com.fensaren.module_order_list.bill.view_model.BillListViewModel;
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel;
import com.fensaren.module_order_list.history.GalneVelFragment;
import com.fensaren.module_order_list.history.ThirdPartyHistoryFragment;
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel;
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel;
import com.fensaren.module_order_list.history.ui.GalneVelDetailActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel;
import com.fensaren.module_printer.printer.job.ui.PrintJobActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobFragment;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel;
import com.fensaren.module_printer.printer.printer_setting.PrinterFragment;
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.TagPrinterDetailActivity;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterAutoPrintSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterManageViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel;
import com.fensaren.module_printer.printer.repository.PrintRepository;
import com.fensaren.module_table.bar_tab.BarTabListActivity;
import com.fensaren.module_table.bar_tab.BarTabListViewModel;
import com.fensaren.module_table.bar_tab.fragment.BarTabListFragment;
import com.fensaren.module_table.ui.moveTable.MoveTableActivity;
import com.fensaren.module_table.ui.selectTable.SelectTableActivity;
import com.fensaren.module_table.ui.tableList.TableActivity;
import com.fensaren.module_table.ui.tableList.TableFragment;
import com.fensaren.module_table.view_model.TableViewModel;
import com.fensaren.module_webview.ui.WebViewActivity;
import com.fensaren.module_webview.view_model.CommonWebViewViewModel;
import com.fensaren.orderpin.main.MainViewModel;
import com.fensaren.orderpin.main.activity.AddPaymentTerminalActivity;
import com.fensaren.orderpin.main.callerid.CallerIDSettingFragment;
import com.fensaren.orderpin.main.cds.CDSDetailViewModel;
import com.fensaren.orderpin.main.cds.CDSFragment;
import com.fensaren.orderpin.main.cds.CDSSettingDetailActivity;
import com.fensaren.orderpin.main.cds.CDSViewModel;
import com.fensaren.orderpin.main.drarador.ElectronicScaleSettingFragment;
import com.fensaren.orderpin.main.drarador.ElectronicScaleSettingViewModel;
import com.fensaren.orderpin.main.drarador.ElectronicScaleViewModel;
import com.fensaren.orderpin.main.fragments.PaymentIntegrationFragment;
import com.fensaren.orderpin.main.hardware.HardwareViewModel;
import com.fensaren.orderpin.main.store_manage.fragment.LanguageSettingFragment;
import com.fensaren.orderpin.main.store_manage.fragment.PaymentTerminalFragment;
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment;
import com.fensaren.orderpin.main.ui.MainActivity;
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel;
import com.fensaren.orderpin.main.view_model.LanguageSettingViewModel;
import com.fensaren.orderpin.main.view_model.PaymentTerminalViewModel;
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel;
import com.fensaren.orderpin.print.AutoPrintViewModel;
import com.fensaren.orderpin.print.service.PrinterStatusService;
import com.fensaren.orderpin.splash.SplashActivity;
import com.fensaren.orderpin.splash.SplashViewModel;
import com.fensaren.project_common.view_model.ImageViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import app.database.DatabaseProvider;
import app.database.CallerIdDaoProvider;
import app.database.PlaceholderDaoProvider;
import app.database.DatabaseModule;
import app.database.DishDaoProvider;
import app.database.DishCategoryDaoProvider;
import app.database.ElectronicScaleDaoProvider;
import app.database.PrinterDaoProvider;
import app.database.PrintWorkDaoProvider;

import app.database.dao.PrinterDao;
import app.database.dao.PrintWorkDao;

/**
 * Holds every component class. Callers start from builder() at the bottom. Each nested builder and
 * implementation reaches the others only through the SingletonCImpl, ActivityRetainedCImpl and
 * ActivityCImpl references passed down to it.
 */
public final class HiltComponents {

    /**
     * Collects the modules for SingletonCImpl. Only appModule has a setter and must be supplied.
     * Every other module field is public; if it is left null, build() replaces it with a new
     * instance made by its no-argument constructor.
     */
    public static final class Builder {
        public ApplicationContextModule appModule;
        public com.fensaren.orderpin.di.BarTabModule barTabModule;
        /**
         * Field names and types do not line up: each field holds the class that supplies the
         * binding. For example, cdsModule is a DeviceApiProvider whose getDeviceApi() yields the
         * CdsApiService in SingletonCImpl's case 22.
         */
        public app.api.device.DeviceApiProvider cdsModule;
        /**
         * Three module classes share the simple name ApiServiceProvider and differ only by package
         * (service, app.service2 and app.net.provider), so the fully qualified names here are what
         * keep them apart.
         */
        public service.ApiServiceProvider crmModule;
        public app.service2.ApiServiceProvider fenveTixModule;
        public com.fensaren.orderpin.di.CashBoxModule cashBoxModule;
        public app.service.ServiceProvider changeScheduleModule;
        public com.fensaren.orderpin.di.CheckoutModule checkoutModule;
        public app.net.provider.ApiServiceProvider deliverySettingModule;
        public com.fensaren.orderpin.di.DeliveryModule deliveryModule;
        public app.api.store.StoreApiProvider dishModule;
        public com.fensaren.orderpin.di.DishesModule dishesModule;
        public com.fensaren.orderpin.di.GoFoodModule goFoodModule;
        public app.di.ServiceProvider veltaLiaModule;
        public com.fensaren.orderpin.di.InventoryModule inventoryModule;
        /**
         * Passed to DatabaseProvider to open the AppDatabase and to each DAO provider in
         * SingletonCImpl, so one module instance serves the database and every DAO.
         */
        public DatabaseModule databaseModule;
        public com.fensaren.orderpin.di.LoginModule loginModule;
        public com.fensaren.orderpin.di.OnlinePayModule onlinePayModule;
        public com.fensaren.orderpin.di.OrderModule orderModule;
        /**
         * One module backs two bindings: SingletonCImpl case 3 reads the PrinterApi from it, and
         * case 7 reads the PrintStatusWorkListRepository that becomes the shared print work queue.
         */
        public app.datasource.DataServiceModule printerModule;
        public com.fensaren.orderpin.di.PrintModule printModule;
        public com.fensaren.orderpin.di.ReportModule reportModule;
        public com.fensaren.orderpin.di.ShopModule shopModule;
        public app.api2.ApiServiceFactory shopeeFoodModule;
        public com.fensaren.orderpin.di.TableModule tableModule;
        public com.fensaren.orderpin.di.UserModule userModule;

        /**
         * Takes nothing. HiltComponents.builder() is the usual way in, and all state is set
         * through appModule(...) or the public fields before build().
         */
        public Builder() {
        }

        /**
         * Rejects null at once through Preconditions.checkNotNull, which throws
         * NullPointerException, so a bad context module fails here rather than later inside
         * build().
         */
        public Builder appModule(ApplicationContextModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * Produces the application component. Calling build() twice makes two SingletonCImpl
         * objects with separate memoized providers but the same module instances, because the null
         * checks below fill the fields only on the first call.
         */
        public OrderPinApplication_HiltComponents.SingletonC build() {
            // Throws IllegalStateException when appModule was never set. Because this check comes
            // first, no default modules are created for a build that cannot succeed.
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            // Each default below is made only when the field is still null, so a module already
            // assigned to the public field is kept as given.
            if (barTabModule == null) {
                this.barTabModule = new com.fensaren.orderpin.di.BarTabModule();
            }
            if (cdsModule == null) {
                this.cdsModule = new app.api.device.DeviceApiProvider();
            }
            if (crmModule == null) {
                this.crmModule = new service.ApiServiceProvider();
            }
            if (fenveTixModule == null) {
                this.fenveTixModule = new app.service2.ApiServiceProvider();
            }
            if (cashBoxModule == null) {
                this.cashBoxModule = new com.fensaren.orderpin.di.CashBoxModule();
            }
            if (changeScheduleModule == null) {
                this.changeScheduleModule = new app.service.ServiceProvider();
            }
            if (checkoutModule == null) {
                this.checkoutModule = new com.fensaren.orderpin.di.CheckoutModule();
            }
            if (deliverySettingModule == null) {
                this.deliverySettingModule = new app.net.provider.ApiServiceProvider();
            }
            if (deliveryModule == null) {
                this.deliveryModule = new com.fensaren.orderpin.di.DeliveryModule();
            }
            if (dishModule == null) {
                this.dishModule = new app.api.store.StoreApiProvider();
            }
            if (dishesModule == null) {
                this.dishesModule = new com.fensaren.orderpin.di.DishesModule();
            }
            if (goFoodModule == null) {
                this.goFoodModule = new com.fensaren.orderpin.di.GoFoodModule();
            }
            if (veltaLiaModule == null) {
                this.veltaLiaModule = new app.di.ServiceProvider();
            }
            if (inventoryModule == null) {
                this.inventoryModule = new com.fensaren.orderpin.di.InventoryModule();
            }
            // The default DatabaseModule is later handed to DatabaseProvider and to each DAO
            // provider alongside the memoized AppDatabase.
            if (databaseModule == null) {
                this.databaseModule = new DatabaseModule();
            }
            if (loginModule == null) {
                this.loginModule = new com.fensaren.orderpin.di.LoginModule();
            }
            if (onlinePayModule == null) {
                this.onlinePayModule = new com.fensaren.orderpin.di.OnlinePayModule();
            }
            if (orderModule == null) {
                this.orderModule = new com.fensaren.orderpin.di.OrderModule();
            }
            if (printerModule == null) {
                this.printerModule = new app.datasource.DataServiceModule();
            }
            if (printModule == null) {
                this.printModule = new com.fensaren.orderpin.di.PrintModule();
            }
            if (reportModule == null) {
                this.reportModule = new com.fensaren.orderpin.di.ReportModule();
            }
            if (shopModule == null) {
                this.shopModule = new com.fensaren.orderpin.di.ShopModule();
            }
            if (shopeeFoodModule == null) {
                this.shopeeFoodModule = new app.api2.ApiServiceFactory();
            }
            if (tableModule == null) {
                this.tableModule = new com.fensaren.orderpin.di.TableModule();
            }
            if (userModule == null) {
                this.userModule = new com.fensaren.orderpin.di.UserModule();
            }
            // Arguments are positional and must follow the SingletonCImpl constructor order. Each
            // of the 26 parameters has its own type, so a swap fails to compile rather than
            // miswiring a module.
            return new SingletonCImpl(appModule, barTabModule, cdsModule, crmModule, fenveTixModule, cashBoxModule, changeScheduleModule, checkoutModule, deliverySettingModule, deliveryModule, dishModule, dishesModule, goFoodModule, veltaLiaModule, inventoryModule, databaseModule, loginModule, onlinePayModule, orderModule, printerModule, printModule, reportModule, shopModule, shopeeFoodModule, tableModule, userModule);
        }
    }

    /**
     * Made anew by ActivityRetainedCImpl.activityComponentBuilder() for each activity. It carries
     * the two parent components and needs the activity before build().
     */
    public static final class ActivityCBuilder implements ActivityComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Set only through activity(). It stays null until then, and build() rejects null.
         */
        public Activity activity;

        public ActivityCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            // A null activity throws NullPointerException here instead of reaching ActivityCImpl.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public OrderPinApplication_HiltComponents.ActivityC build() {
            // Throws IllegalStateException if activity(...) was never called. Otherwise it returns
            // a new ActivityCImpl tied to the same singleton and retained parents.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
        }
    }

    /**
     * Activity-level component. It performs member injection for activities and is the source of
     * the view model factory for both activities and their fragments.
     */
    public static final class ActivityCImpl extends OrderPinApplication_HiltComponents.ActivityC {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Self-reference handed to FragmentCBuilder, so each fragment component can forward
         * getInternalFactoryFactory() to this activity component.
         */
        public final ActivityCImpl activityCImpl = this;

        /**
         * Holds both parent components so that the child builders created here can pass them on
         * unchanged.
         */
        public ActivityCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        /**
         * No member injection happens for TableActivity. Among the activity inject methods in this
         * class, only injectSplashActivity does any work.
         */
        @Override
        public void injectTableActivity(TableActivity tableActivity) {
        }

        @Override
        public void injectBarTabListActivity(BarTabListActivity barTabListActivity) {
        }

        @Override
        public void injectOrderRecordActivityV2(OrderRecordActivityV2 orderRecordActivityV2) {
        }

        @Override
        public void injectSelectTableActivity(SelectTableActivity selectTableActivity) {
        }

        @Override
        public void injectDeliveryStoresStatusActivity(DeliveryStoresStatusActivity deliveryStoresStatusActivity) {
        }

        /**
         * Two activities share the simple name ScanActivity. This one is the imported class;
         * injectOnlinePayScanActivity below takes the other by its fully qualified name.
         */
        @Override
        public void injectGhlPayScanActivity(ScanActivity scanActivity) {
        }

        @Override
        public void injectMoveTableActivity(MoveTableActivity moveTableActivity) {
        }

        @Override
        public void injectPlatformServiceStatusActivity(PlatformServiceStatusActivity platformServiceStatusActivity) {
        }

        @Override
        public void injectGalneVelDetailActivity(GalneVelDetailActivity galneVelDetailActivity) {
        }

        @Override
        public void injectWebViewActivity(WebViewActivity webViewActivity) {
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
        }

        @Override
        public void injectOnlinePayActivity(OnlinePayActivity onlinePayActivity) {
        }

        @Override
        public void injectOrderDetailActivity(OrderDetailActivity orderDetailActivity) {
        }

        @Override
        public void injectInvoiceActivity(InvoiceActivity invoiceActivity) {
        }

        @Override
        public void injectTransactionTipsActivity(TransactionTipsActivity transactionTipsActivity) {
        }

        @Override
        public void injectAttendanceActivity(AttendanceActivity attendanceActivity) {
        }

        @Override
        public void injectDeliveryLoginActivity(DeliveryLoginActivity deliveryLoginActivity) {
        }

        @Override
        public void injectDailySettlementActivity(DailySettlementActivity dailySettlementActivity) {
        }

        @Override
        public void injectIsraelInvoiceActivity(IsraelInvoiceActivity israelInvoiceActivity) {
        }

        @Override
        public void injectNfcScanActivity(NfcScanActivity nfcScanActivity) {
        }

        @Override
        public void injectOrderPinOnlineOrderDetailActivity(OrderPinOnlineOrderDetailActivity orderPinOnlineOrderDetailActivity) {
        }

        @Override
        public void injectCDSSettingDetailActivity(CDSSettingDetailActivity cdsSettingDetailActivity) {
        }

        @Override
        public void injectGiftCardActivity(GiftCardActivity giftCardActivity) {
        }

        @Override
        public void injectEndShiftActivity(EndShiftActivity endShiftActivity) {
        }

        @Override
        public void injectLoginActivity(LoginActivity loginActivity) {
        }

        @Override
        public void injectPrintJobActivity(PrintJobActivity printJobActivity) {
        }

        @Override
        public void injectAutoBatchSettlementHistoryActivity(AutoBatchSettlementHistoryActivity autoBatchSettlementHistoryActivity) {
        }

        @Override
        public void injectLocalPrinterDetailActivity(LocalPrinterDetailActivity localPrinterDetailActivity) {
        }

        @Override
        public void injectBillActivity(BillActivity billActivity) {
        }

        @Override
        public void injectShiftDetailActivity(ShiftDetailActivity shiftDetailActivity) {
        }

        /**
         * Fully qualified because the simple name ScanActivity already refers to the imported
         * class used by injectGhlPayScanActivity.
         */
        @Override
        public void injectOnlinePayScanActivity(com.fensaren.module_checkout.online_pay.scan.ScanActivity scanActivity) {
        }

        @Override
        public void injectTagPrinterDetailActivity(TagPrinterDetailActivity tagPrinterDetailActivity) {
        }

        /**
         * The only activity here with a bound field. It delegates to injectMembers, which sets the
         * session manager.
         */
        @Override
        public void injectSplashActivity(SplashActivity splashActivity) {
            injectMembers(splashActivity);
        }

        /**
         * Sets the session manager through SplashActivityInjector. sessionManagerProvider is
         * memoized, so the splash screen receives the same LoginServiceImpl instance as every view
         * model that asks for it.
         */
        public final SplashActivity injectMembers(SplashActivity splashActivity) {
            com.fensaren.orderpin.splash.SplashActivityInjector.injectSessionManager(splashActivity, singletonCImpl.sessionManagerProvider.get());
            return splashActivity;
        }

        @Override
        public void injectShiftManagementActivity(ShiftManagementActivity shiftManagementActivity) {
        }

        @Override
        public void injectCommonOrderActivity(CommonOrderActivity commonOrderActivity) {
        }

        @Override
        public void injectSettlementHistoryActivity(SettlementHistoryActivity settlementHistoryActivity) {
        }

        @Override
        public void injectTokenInValidActivity(TokenInValidActivity tokenInValidActivity) {
        }

        @Override
        public void injectThirdPartyOrderDetailActivity(ThirdPartyOrderDetailActivity thirdPartyOrderDetailActivity) {
        }

        @Override
        public void injectAttendanceListActivity(AttendanceListActivity attendanceListActivity) {
        }

        @Override
        public void injectAddPaymentTerminalActivity(AddPaymentTerminalActivity addPaymentTerminalActivity) {
        }

        @Override
        public void injectAddNewAddressActivity(AddNewAddressActivity addNewAddressActivity) {
        }

        /**
         * Returns a new builder on each call, bound to this activity component, so fragments
         * created in this activity reach this component's view model factory.
         */
        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        /**
         * The view model builder gets only the singleton and retained parents, so nothing tied to
         * this activity can flow into a view model.
         */
        @Override
        public ViewModelComponentBuilder viewModelComponentBuilder() {
            return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        // Keys of the injectable view models, in the same order as the view model map
        @Override
        public Set<String> getViewModelKeys() {
            // The 86 is a size hint matching the map in getViewModelMap. Adding a view model means
            // touching five places: this set, the map, a provider field, initialize() and a case
            // in SwitchingProvider.get. A key is the view model's class name; where there is
            // no key class for a view model, the name stands here directly.
            return SetBuilder.<String>newSetBuilder(86)
                    .add(com.fensaren.module_crm.address.AddNewAddressViewModelKey.getKey())
                    .add(com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModelKeyProvider.getKey())
                    .add("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel")
                    .add("com.fensaren.module_common.ui.amount_input.AmountInputViewModel")
                    .add(com.fensaren.module_home.attendance.AttendanceKeyProvider.getViewModelKey())
                    .add("com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel")
                    .add("com.fensaren.orderpin.print.AutoPrintViewModel")
                    .add(com.fensaren.module_table.bar_tab.BarTabListViewModelKey.providerKey())
                    .add("com.fensaren.module_order_list.bill.view_model.BillListViewModel")
                    .add(com.fensaren.module_checkout.view_model.BillViewModelKey.getViewModelKey())
                    .add(com.fensaren.orderpin.main.cds.CDSDetailViewModelKeyProvider.getName())
                    .add(com.fensaren.orderpin.main.cds.CDSViewModelKeyProvider.getName())
                    .add("com.fensaren.module_crm.CRMViewModel")
                    .add(com.fensaren.module_checkout.view_model.CalculatorViewModelKey.getViewModelKey())
                    .add("com.fensaren.module_home.call_waiter.FenveTixViewModel")
                    .add("com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel")
                    .add(com.fensaren.module_home.cash_box.CashBoxViewModelNameResolver.resolveViewModelClassName())
                    .add("com.fensaren.module_home.change_schedule.detail.CategoryListViewModel")
                    .add(com.fensaren.module_order.common_order.CommonOrderViewModelBindingKey.getBindingKey())
                    .add("com.fensaren.module_webview.view_model.CommonWebViewViewModel")
                    .add(com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountKeyProvider.getViewModelKey())
                    .add(com.fensaren.module_delivery.login.DeliveryLoginViewModelMapKey.viewModelKey())
                    .add(com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModelMapKey.viewModelKey())
                    .add(com.fensaren.module_delivery.order_list.DeliveryOrderListViewModelMapKey.viewModelKey())
                    .add(com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModelMapKey.viewModelKey())
                    .add("com.fensaren.module_home.change_schedule.discount.DiscountListViewModel")
                    .add(com.fensaren.orderpin.main.drarador.ElectronicScaleSettingViewModelKeyProvider.getName())
                    .add(com.fensaren.orderpin.main.drarador.ElectronicScaleViewModelKeyProvider.getName())
                    .add("com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel")
                    .add(com.fensaren.module_crm.gift_card.GiftCardViewModelKey.getKey())
                    .add("com.fensaren.module_delivery.go_food.login.viewmodel.GoFoodLoginViewModel")
                    .add(com.fensaren.module_delivery.order_list.view_model.GoFoodOperationKeyProvider.getViewModelKey())
                    .add(com.fensaren.module_delivery.stores_status.view_model.GoFoodStatusKeyProvider.getViewModelKey())
                    .add("com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel")
                    .add(com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusKeyProvider.getViewModelKey())
                    .add("com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel")
                    .add("com.fensaren.orderpin.main.hardware.HardwareViewModel")
                    .add(com.fensaren.module_home.new_ui.HomeViewModelBindingKey.getBindingKey())
                    .add("com.fensaren.project_common.view_model.ImageViewModel")
                    .add("com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel")
                    .add(com.fensaren.module_crm.invoice.InvoiceViewModelKey.getKey())
                    .add(com.fensaren.module_crm.invoice.IsraelInvoiceViewModelKey.getKey())
                    .add(com.fensaren.orderpin.main.view_model.LanguageSettingViewModelKeyProvider.getKey())
                    .add("com.fensaren.module_login.LoginViewModel")
                    .add("com.fensaren.orderpin.main.MainViewModel")
                    .add("com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel")
                    .add(com.fensaren.module_crm.nfc.NfcScanViewModelMapKey.viewModelKey())
                    .add(com.fensaren.module_checkout.view_model.NumericInputViewModelKey.getViewModelKey())
                    .add(com.fensaren.module_checkout.online_pay.OnlinePayViewModelKey.getViewModelKey())
                    .add("com.fensaren.module_order.common.view_model.OrderCalculatorViewModel")
                    .add(com.fensaren.module_order.orderDetail.OrderDetailViewModelKey.viewModelKey())
                    .add(com.fensaren.module_order_list.detail.view_model.OrderListDetailViewModelKey.viewModelKey())
                    .add(com.fensaren.module_order_list.detail.view_model.OrderOperationViewModelKey.viewModelKey())
                    .add(com.fensaren.module_order.OrderRecordViewModelV2BindingKey.getBindingKey())
                    .add(com.fensaren.module_order.OrderRecordViewModelBindingKey.getBindingKey())
                    .add("com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel")
                    .add("com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel")
                    .add(com.fensaren.orderpin.main.view_model.PaymentTerminalViewModelKeyProvider.getKey())
                    .add("com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel")
                    .add("com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel")
                    .add("com.fensaren.data.printer.work.PrintStatusViewModel")
                    .add("com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel")
                    .add(com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModelKey.providerKey())
                    .add("com.fensaren.module_home.change_schedule.detail.ProductListViewModel")
                    .add("com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel")
                    .add("com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel")
                    .add("com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel")
                    .add("com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftSettlementListViewModel")
                    .add("com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel")
                    .add("com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel")
                    .add("com.fensaren.module_home.change_schedule.view_model.ShiftViewModel")
                    .add(com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginKeyProvider.getViewModelKey())
                    .add(com.fensaren.module_delivery.order_list.view_model.ShopeeOperationKeyProvider.getViewModelKey())
                    .add(com.fensaren.module_delivery.shopee_food.poll.ShopeePollKeyProvider.getViewModelKey())
                    .add(com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusKeyProvider.getViewModelKey())
                    .add("com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel")
                    .add("com.fensaren.orderpin.splash.SplashViewModel")
                    .add("com.fensaren.module_table.view_model.TableViewModel")
                    .add("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterAutoPrintSettingViewModel")
                    .add("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterManageViewModel")
                    .add("com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel")
                    .add("com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel")
                    .add("com.fensaren.module_home.change_schedule.tips.TipsListViewModel")
                    .add("com.fensaren.module_home.change_schedule.detail.TopUpListViewModel")
                    .add(com.fensaren.module_order_list.transaction.TransactionTipsViewModelKey.viewModelKey())
                    .add(com.fensaren.orderpin.main.view_model.V2WorkBenchViewModelKeyProvider.getKey())
                    .build();
        }

        /**
         * Combines the view model key set with a fresh ViewModelCBuilder. The builder is not built
         * here; the factory supplies the SavedStateHandle and calls build() only when a view model
         * is actually requested.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getInternalFactoryFactory() {
            // The key set and the builder are both rebuilt on every call, so two calls return
            // factories that share no state with each other.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keyMap(getViewModelKeys()), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
        }
    }

    /**
     * Created for each view model request, either by viewModelComponentBuilder() or inside
     * getInternalFactoryFactory(). It must be given a SavedStateHandle before build().
     */
    public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Stays null until savedStateHandle(...) sets it, and build() refuses to proceed without
         * it.
         */
        public SavedStateHandle handle;

        public ViewModelCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            // A null handle throws NullPointerException immediately rather than at build().
            this.handle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            // No binding in the view model component uses the view model lifecycle.
            return this;
        }

        @Override
        public OrderPinApplication_HiltComponents.ViewModelC build() {
            // Throws IllegalStateException when savedStateHandle(...) was skipped, so every
            // ViewModelCImpl is built with a handle.
            Preconditions.checkBuilderRequirement(handle, SavedStateHandle.class);
            return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, handle);
        }
    }

    /**
     * One instance per view model request. It holds one provider per view model class, exposes
     * them by class name through getViewModelMap, and owns the repository factories that only view
     * models use. Every repository it creates is new for that call.
     */
    public static final class ViewModelCImpl extends OrderPinApplication_HiltComponents.ViewModelC {
        /**
         * Each provider field is a SwitchingProvider whose id, set in initialize, selects the
         * matching case in SwitchingProvider.get. The fields stay null until the constructor runs
         * initialize.
         */
        public Provider<AddNewAddressViewModel> addNewAddressViewModelProvider;

        public Provider<AddPaymentTerminalViewModel> addPaymentTerminalViewModelProvider;

        public Provider<AddTagPrinterViewModel> addTagPrinterViewModelProvider;

        public Provider<AmountInputViewModel> amountInputViewModelProvider;

        public Provider<AttendanceViewModel> attendanceViewModelProvider;

        public Provider<AutoBatchSettlementHistoryViewModel> autoBatchSettlementHistoryViewModelProvider;

        public Provider<AutoPrintViewModel> autoPrintViewModelProvider;

        public Provider<BarTabListViewModel> barTabListViewModelProvider;

        public Provider<BillListViewModel> billListViewModelProvider;

        public Provider<BillViewModel> billViewModelProvider;

        public Provider<CDSDetailViewModel> cdsDetailViewModelProvider;

        public Provider<CDSViewModel> cdsViewModelProvider;

        public Provider<CRMViewModel> crmViewModelProvider;

        public Provider<CalculatorViewModel> calculatorViewModelProvider;

        public Provider<FenveTixViewModel> fenveTixViewModelProvider;

        public Provider<CallerIDViewModel> callerIDViewModelProvider;

        public Provider<CashBoxViewModel> cashBoxViewModelProvider;

        public Provider<CategoryListViewModel> categoryListViewModelProvider;

        public Provider<CommonOrderViewModel> commonOrderViewModelProvider;

        public Provider<CommonWebViewViewModel> commonWebViewViewModelProvider;

        public Provider<DeliveryAccountViewModel> deliveryAccountViewModelProvider;

        public Provider<DeliveryLoginViewModel> deliveryLoginViewModelProvider;

        public Provider<DeliveryOrderDetailViewModel> deliveryOrderDetailViewModelProvider;

        public Provider<DeliveryOrderListViewModel> deliveryOrderListViewModelProvider;

        public Provider<DeliveryOrderOperationViewModel> deliveryOrderOperationViewModelProvider;

        public Provider<DiscountListViewModel> discountListViewModelProvider;

        public Provider<ElectronicScaleSettingViewModel> electronicScaleSettingViewModelProvider;

        public Provider<ElectronicScaleViewModel> electronicScaleViewModelProvider;

        public Provider<GetOffStatViewModel> getOffStatViewModelProvider;

        public Provider<GiftCardViewModel> giftCardViewModelProvider;

        public Provider<GoFoodLoginViewModel> goFoodLoginViewModelProvider;

        public Provider<GoFoodOperationViewModel> goFoodOperationViewModelProvider;

        public Provider<GoFoodStatusViewModel> goFoodStatusViewModelProvider;

        public Provider<VeltaLiaBackgroundViewModel> veltaLiaBackgroundViewModelProvider;

        public Provider<VeltaLiaStatusViewModel> veltaLiaStatusViewModelProvider;

        public Provider<GrapFoodLoginViewModel> grapFoodLoginViewModelProvider;

        public Provider<HardwareViewModel> hardwareViewModelProvider;

        public Provider<HomeViewModel> homeViewModelProvider;

        public Provider<ImageViewModel> imageViewModelProvider;

        public Provider<GalneVelViewModel> galneVelViewModelProvider;

        public Provider<InvoiceViewModel> invoiceViewModelProvider;

        public Provider<IsraelInvoiceViewModel> israelInvoiceViewModelProvider;

        public Provider<LanguageSettingViewModel> languageSettingViewModelProvider;

        public Provider<LoginViewModel> loginViewModelProvider;

        public Provider<MainViewModel> mainViewModelProvider;

        public Provider<MoneyOperateListViewModel> moneyOperateListViewModelProvider;

        public Provider<NfcScanViewModel> nfcScanViewModelProvider;

        public Provider<NumericInputViewModel> numericInputViewModelProvider;

        public Provider<OnlinePayViewModel> onlinePayViewModelProvider;

        public Provider<OrderCalculatorViewModel> orderCalculatorViewModelProvider;

        public Provider<OrderDetailViewModel> orderDetailViewModelProvider;

        /**
         * A second class named OrderDetailViewModel, from module_order_list. It is fully qualified
         * to keep it apart from the imported module_order class, and its provider uses id 51,
         * while the other uses id 50.
         */
        public Provider<com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel> orderListDetailViewModelProvider;

        public Provider<OrderOperationViewModel> orderOperationViewModelProvider;

        public Provider<OrderRecordViewModelV2> orderRecordViewModelV2Provider;

        public Provider<OrderRecordViewModel> orderRecordViewModelProvider;

        public Provider<PaxCheckoutListViewModel> paxCheckoutListViewModelProvider;

        public Provider<PayRecordViewModel> payRecordViewModelProvider;

        public Provider<PaymentTerminalViewModel> paymentTerminalViewModelProvider;

        public Provider<PrintJobFragmentViewModel> printJobFragmentViewModelProvider;

        public Provider<PrintJobViewModel> printJobViewModelProvider;

        public Provider<PrintStatusViewModel> printStatusViewModelProvider;

        public Provider<PrinterProductSettingViewModel> printerProductSettingViewModelProvider;

        public Provider<PrinterSettingViewModel> printerSettingViewModelProvider;

        public Provider<ProductListViewModel> productListViewModelProvider;

        public Provider<SettingDetailViewModel> settingDetailViewModelProvider;

        public Provider<SettlementHistoryViewModel> settlementHistoryViewModelProvider;

        public Provider<ShiftManagementViewModel> shiftManagementViewModelProvider;

        public Provider<ShiftSettlementListViewModel> shiftSettlementListViewModelProvider;

        public Provider<ShiftSoldProductListViewModel> shiftSoldProductListViewModelProvider;

        public Provider<ShiftTipsListViewModel> shiftTipsListViewModelProvider;

        public Provider<ShiftViewModel> shiftViewModelProvider;

        public Provider<ShopeeLoginViewModel> shopeeLoginViewModelProvider;

        public Provider<ShopeeOperationViewModel> shopeeOperationViewModelProvider;

        public Provider<ShopeePollViewModel> shopeePollViewModelProvider;

        public Provider<ShopeeStatusViewModel> shopeeStatusViewModelProvider;

        public Provider<SpecialDiscountViewModel> specialDiscountViewModelProvider;

        public Provider<SplashViewModel> splashViewModelProvider;

        public Provider<TableViewModel> tableViewModelProvider;

        public Provider<TagPrinterAutoPrintSettingViewModel> tagPrinterAutoPrintSettingViewModelProvider;

        public Provider<TagPrinterManageViewModel> tagPrinterManageViewModelProvider;

        public Provider<TemplateViewModel> templateViewModelProvider;

        public Provider<ThirdPartyHistoryViewModel> thirdPartyHistoryViewModelProvider;

        public Provider<TipsListViewModel> tipsListViewModelProvider;

        public Provider<TopUpListViewModel> topUpListViewModelProvider;

        public Provider<TransactionTipsViewModel> transactionTipsViewModelProvider;

        public Provider<V2WorkBenchViewModel> v2WorkBenchViewModelProvider;

        /**
         * Parent used by SwitchingProvider to reach the application-wide repository factories and
         * memoized API clients.
         */
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Self-reference passed into each SwitchingProvider, so its cases can call this
         * component's create methods.
         */
        public final ViewModelCImpl viewModelCImpl = this;

        /**
         * Stores the parents before initialize runs. The providers created there capture
         * singletonCImpl and activityRetainedCImpl, so calling initialize first would leave them
         * holding null.
         */
        public ViewModelCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            initialize(savedStateHandleParam);
        }

        /**
         * Builds a new BarTabRepository on each call around the application Context and the shared
         * BarTabApiService. Callers such as BillViewModel and CommonOrderViewModel each get their
         * own instance.
         */
        public final BarTabRepository createBarTabRepository() {
            return new BarTabRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.barTabApiProvider.get());
        }

        /**
         * A new CDSRepository on each call over the memoized CdsApiService. It is used by
         * CDSDetailViewModel (case 10) and MainViewModel (case 44).
         */
        public final CDSRepository createCDSRepository() {
            return new CDSRepository(singletonCImpl.cdsApiProvider.get());
        }

        /**
         * A new CRMRepository on each call over the shared CrmApi. The same API instance also
         * backs each CallerIDRepository.
         */
        public final CRMRepository createCRMRepository() {
            return new CRMRepository(singletonCImpl.crmApiProvider.get());
        }

        /**
         * A new repository on each call over the memoized FenveTixApi. The only case that asks for
         * it is 14.
         */
        public final FenveTixRepository createFenveTixRepository() {
            return new FenveTixRepository(singletonCImpl.fenveTixApiProvider.get());
        }

        /**
         * Pairs a CallerIdDao from the one memoized AppDatabase with the shared CrmApi. Only
         * CallerIDViewModel (case 15) uses it, and each call makes a new DAO handle and
         * repository.
         */
        public final com.fensaren.data.crm.repository.CallerIDRepository createCallerIDRepository() {
            return new com.fensaren.data.crm.repository.CallerIDRepository(singletonCImpl.createCallerIDDao(), singletonCImpl.crmApiProvider.get());
        }

        /**
         * A new repository on each call over the shared CashBoxApi. BillViewModel,
         * CashBoxViewModel, CommonWebViewViewModel and ShiftManagementViewModel (cases 9, 16, 19
         * and 66) each receive their own.
         */
        public final CashBoxRepository createCashBoxRepository() {
            return new CashBoxRepository(singletonCImpl.cashBoxApiProvider.get());
        }

        /**
         * Combines the shared ChangeScheduleApi with the PlaceholderDao from
         * createChangeScheduleDao. Several shift list view models, such as cases 17 and 25, skip
         * this repository and take the ChangeScheduleApi directly from changeScheduleApiProvider.
         */
        public final ChangeScheduleRepository createChangeScheduleRepository() {
            return new ChangeScheduleRepository(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createChangeScheduleDao());
        }

        /**
         * Takes two API clients: the CheckoutApi, and the same memoized client that every
         * ShopRepository also receives through checkoutSettingApiProvider. Checkout and shop code
         * therefore share one instance of the latter.
         */
        public final CheckoutRepository createCheckoutRepository() {
            return new CheckoutRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.checkoutApiProvider.get(), singletonCImpl.checkoutSettingApiProvider.get());
        }

        /**
         * A new repository on each call over the shared CloudPrinterApi, which SingletonCImpl
         * obtains from orderModule alongside the OrderApi.
         */
        public final CloudPrinterRepository createCloudPrinterRepository() {
            return new CloudPrinterRepository(singletonCImpl.cloudPrinterApiProvider.get());
        }

        /**
         * Wraps the OrderPinDeliveryApi that OrderRepository also uses, so both talk through the
         * same client instance.
         */
        public final DeliverySettingRepository createDeliverySettingRepository() {
            return new DeliverySettingRepository(singletonCImpl.deliverySettingApiProvider.get());
        }

        /**
         * Built from three sources: the DishMenuApi, the DishCategoryDao returned by
         * createDishDetailDao, and a DishDao. Both DAOs come from the one memoized AppDatabase.
         */
        public final DishRepository createDishRepository() {
            return new DishRepository(singletonCImpl.dishApiProvider.get(), singletonCImpl.createDishDetailDao(), singletonCImpl.createDishDao());
        }

        /**
         * Uses the DishListApi rather than the DishMenuApi that DishRepository uses. Only
         * PrinterProductSettingViewModel (case 61) asks for it.
         */
        public final DishesRepository createDishesRepository() {
            return new DishesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.dishesApiProvider.get());
        }

        /**
         * Wraps only the ElectronicScaleDao and has no API client. Cases 26 and 27 each get a
         * separate instance.
         */
        public final drarador.ElectronicScaleRepository createElectronicScaleRepository() {
            return new drarador.ElectronicScaleRepository(singletonCImpl.createElectronicScaleDao());
        }

        /**
         * A new repository on each call over the shared GoFoodApi. Cases 23, 30, 31, 32 and 44 use
         * it.
         */
        public final GoFoodRepository createGoFoodRepository() {
            return new GoFoodRepository(singletonCImpl.goFoodApiProvider.get());
        }

        /**
         * Needs three collaborators: the MerchantApi from veltaLiaModule, the shared DeliveryApi,
         * and a new ShopRepository made by SingletonCImpl. Each call therefore adds one more
         * ShopRepository object.
         */
        public final VeltaLiaRepository createVeltaLiaRepository() {
            return new VeltaLiaRepository(singletonCImpl.veltaLiaApiProvider.get(), singletonCImpl.deliveryApiProvider.get(), singletonCImpl.createShopRepository());
        }

        /**
         * Creates all 86 providers, with ids 0 to 85. Creating a SwitchingProvider builds nothing,
         * so the real work happens only when an entry of getViewModelMap is asked for a view
         * model.
         */
        public final void initialize(SavedStateHandle savedStateHandleParam) {
            // The id passed here must equal the case in SwitchingProvider.get that constructs
            // AddNewAddressViewModel. A mismatched id would return the wrong class under this key,
            // and the failure would only show as a ClassCastException where the result is used.
            this.addNewAddressViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
            this.addPaymentTerminalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
            this.addTagPrinterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
            this.amountInputViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
            this.attendanceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
            this.autoBatchSettlementHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
            this.autoPrintViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
            this.barTabListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
            this.billListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
            this.billViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
            this.cdsDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
            this.cdsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
            this.crmViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
            this.calculatorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
            this.fenveTixViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
            this.callerIDViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
            this.cashBoxViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
            this.categoryListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
            this.commonOrderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
            this.commonWebViewViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
            this.deliveryAccountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
            this.deliveryLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
            this.deliveryOrderDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
            this.deliveryOrderListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
            this.deliveryOrderOperationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
            this.discountListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
            this.electronicScaleSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
            this.electronicScaleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
            this.getOffStatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
            this.giftCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
            this.goFoodLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
            this.goFoodOperationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
            this.goFoodStatusViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
            this.veltaLiaBackgroundViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
            this.veltaLiaStatusViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
            this.grapFoodLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
            this.hardwareViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
            this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
            this.imageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
            this.galneVelViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
            this.invoiceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
            this.israelInvoiceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
            this.languageSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 42);
            this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 43);
            this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 44);
            this.moneyOperateListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 45);
            this.nfcScanViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 46);
            this.numericInputViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 47);
            this.onlinePayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 48);
            this.orderCalculatorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 49);
            this.orderDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 50);
            this.orderListDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 51);
            this.orderOperationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 52);
            this.orderRecordViewModelV2Provider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 53);
            this.orderRecordViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 54);
            this.paxCheckoutListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 55);
            this.payRecordViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 56);
            this.paymentTerminalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 57);
            this.printJobFragmentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 58);
            this.printJobViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 59);
            this.printStatusViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 60);
            this.printerProductSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 61);
            this.printerSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 62);
            this.productListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 63);
            this.settingDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 64);
            this.settlementHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 65);
            this.shiftManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 66);
            this.shiftSettlementListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 67);
            this.shiftSoldProductListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 68);
            this.shiftTipsListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 69);
            this.shiftViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 70);
            this.shopeeLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 71);
            this.shopeeOperationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 72);
            this.shopeePollViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 73);
            this.shopeeStatusViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 74);
            this.specialDiscountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 75);
            this.splashViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 76);
            this.tableViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 77);
            this.tagPrinterAutoPrintSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 78);
            this.tagPrinterManageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 79);
            this.templateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 80);
            this.thirdPartyHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 81);
            this.tipsListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 82);
            this.topUpListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 83);
            this.transactionTipsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 84);
            // 85 is the last id. SwitchingProvider.get has a case for each of 0 through 85 and
            // throws AssertionError for any other value.
            this.v2WorkBenchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 85);
        }

        /**
         * GoFoodLoginViewModel is the one view model that also receives a field after
         * construction. Case 30 builds it with a GoFoodRepository, and then this method sets a
         * DeliveryRepository through GoFoodLoginViewModelInjector.
         */
        public final GoFoodLoginViewModel injectMembers(GoFoodLoginViewModel goFoodLoginViewModel) {
            // createDeliveryRepository returns a new instance that carries its own new
            // ShopRepository.
            com.fensaren.module_delivery.go_food.login.viewmodel.GoFoodLoginViewModelInjector.injectDeliveryRepository(goFoodLoginViewModel, singletonCImpl.createDeliveryRepository());
            return goFoodLoginViewModel;
        }

        /**
         * Wraps the UnitConversionApi that inventoryModule provides. ElectronicScaleViewModel
         * (case 27) is its sole user.
         */
        public final InventoryRepository createInventoryRepository() {
            return new InventoryRepository(singletonCImpl.inventoryApiProvider.get());
        }

        /**
         * A new repository on each call over the shared OnlinePayApi, for BillViewModel,
         * OnlinePayViewModel and PayRecordViewModel (cases 9, 48 and 56).
         */
        public final OnlinePayRepository createOnlinePayRepository() {
            return new OnlinePayRepository(singletonCImpl.onlinePayApiProvider.get());
        }

        /**
         * Built on the shared PrintApi. It is a different class from PrinterRepository, which
         * SingletonCImpl builds from two DAOs and the PrinterApi.
         */
        public final PrintRepository createPrintRepository() {
            return new PrintRepository(singletonCImpl.printApiProvider.get());
        }

        /**
         * Needs the application Context besides the shared ReportApi. Only CommonWebViewViewModel
         * (case 19) uses it.
         */
        public final ReportRepository createReportRepository() {
            return new ReportRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.reportApiProvider.get());
        }

        public final ShopeeFoodRepository createShopeeFoodRepository() {
            // Like VeltaLiaRepository, this builds its own ShopRepository rather than reusing the
            // caller's.
            return new ShopeeFoodRepository(singletonCImpl.shopeeFoodApiProvider.get(), singletonCImpl.createShopRepository());
        }

        /**
         * A new repository on each call over the shared TableApi, for the order, web view, main
         * and table cases that take one.
         */
        public final TableRepository createTableRepository() {
            return new TableRepository(singletonCImpl.tableApiProvider.get());
        }

        /**
         * Maps each view model's fully qualified class name to its provider. The raw Provider
         * casts let the typed fields go into a Map<String, Provider<ViewModel>>.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public Map<String, Provider<ViewModel>> getViewModelMap() {
            // A new map is built on every call, sized for 86 entries. Putting the same key twice
            // would keep only the later provider, so the key strings must stay unique. Each value
            // creates a fresh view model whenever get() is called.
            return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(86)
                    .put("com.fensaren.module_crm.address.AddNewAddressViewModel", (Provider) addNewAddressViewModelProvider)
                    .put("com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel", (Provider) addPaymentTerminalViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel", (Provider) addTagPrinterViewModelProvider)
                    .put("com.fensaren.module_common.ui.amount_input.AmountInputViewModel", (Provider) amountInputViewModelProvider)
                    .put("com.fensaren.module_home.attendance.AttendanceViewModel", (Provider) attendanceViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel", (Provider) autoBatchSettlementHistoryViewModelProvider)
                    .put("com.fensaren.orderpin.print.AutoPrintViewModel", (Provider) autoPrintViewModelProvider)
                    .put("com.fensaren.module_table.bar_tab.BarTabListViewModel", (Provider) barTabListViewModelProvider)
                    .put("com.fensaren.module_order_list.bill.view_model.BillListViewModel", (Provider) billListViewModelProvider)
                    .put("com.fensaren.module_checkout.view_model.BillViewModel", (Provider) billViewModelProvider)
                    .put("com.fensaren.orderpin.main.cds.CDSDetailViewModel", (Provider) cdsDetailViewModelProvider)
                    .put("com.fensaren.orderpin.main.cds.CDSViewModel", (Provider) cdsViewModelProvider)
                    .put("com.fensaren.module_crm.CRMViewModel", (Provider) crmViewModelProvider)
                    .put("com.fensaren.module_checkout.view_model.CalculatorViewModel", (Provider) calculatorViewModelProvider)
                    .put("com.fensaren.module_home.call_waiter.FenveTixViewModel", (Provider) fenveTixViewModelProvider)
                    .put("com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel", (Provider) callerIDViewModelProvider)
                    .put("com.fensaren.module_home.cash_box.CashBoxViewModel", (Provider) cashBoxViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.detail.CategoryListViewModel", (Provider) categoryListViewModelProvider)
                    .put("com.fensaren.module_order.common_order.CommonOrderViewModel", (Provider) commonOrderViewModelProvider)
                    .put("com.fensaren.module_webview.view_model.CommonWebViewViewModel", (Provider) commonWebViewViewModelProvider)
                    .put("com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel", (Provider) deliveryAccountViewModelProvider)
                    .put("com.fensaren.module_delivery.login.DeliveryLoginViewModel", (Provider) deliveryLoginViewModelProvider)
                    .put("com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel", (Provider) deliveryOrderDetailViewModelProvider)
                    .put("com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel", (Provider) deliveryOrderListViewModelProvider)
                    .put("com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel", (Provider) deliveryOrderOperationViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.discount.DiscountListViewModel", (Provider) discountListViewModelProvider)
                    .put("com.fensaren.orderpin.main.drarador.ElectronicScaleSettingViewModel", (Provider) electronicScaleSettingViewModelProvider)
                    .put("com.fensaren.orderpin.main.drarador.ElectronicScaleViewModel", (Provider) electronicScaleViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel", (Provider) getOffStatViewModelProvider)
                    .put("com.fensaren.module_crm.gift_card.GiftCardViewModel", (Provider) giftCardViewModelProvider)
                    .put("com.fensaren.module_delivery.go_food.login.viewmodel.GoFoodLoginViewModel", (Provider) goFoodLoginViewModelProvider)
                    .put("com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel", (Provider) goFoodOperationViewModelProvider)
                    .put("com.fensaren.module_delivery.stores_status.view_model.GoFoodStatusViewModel", (Provider) goFoodStatusViewModelProvider)
                    .put("com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel", (Provider) veltaLiaBackgroundViewModelProvider)
                    .put("com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel", (Provider) veltaLiaStatusViewModelProvider)
                    .put("com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel", (Provider) grapFoodLoginViewModelProvider)
                    .put("com.fensaren.orderpin.main.hardware.HardwareViewModel", (Provider) hardwareViewModelProvider)
                    .put("com.fensaren.module_home.new_ui.HomeViewModel", (Provider) homeViewModelProvider)
                    .put("com.fensaren.project_common.view_model.ImageViewModel", (Provider) imageViewModelProvider)
                    .put("com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel", (Provider) galneVelViewModelProvider)
                    .put("com.fensaren.module_crm.invoice.InvoiceViewModel", (Provider) invoiceViewModelProvider)
                    .put("com.fensaren.module_crm.invoice.IsraelInvoiceViewModel", (Provider) israelInvoiceViewModelProvider)
                    .put("com.fensaren.orderpin.main.view_model.LanguageSettingViewModel", (Provider) languageSettingViewModelProvider)
                    .put("com.fensaren.module_login.LoginViewModel", (Provider) loginViewModelProvider)
                    .put("com.fensaren.orderpin.main.MainViewModel", (Provider) mainViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel", (Provider) moneyOperateListViewModelProvider)
                    .put("com.fensaren.module_crm.nfc.NfcScanViewModel", (Provider) nfcScanViewModelProvider)
                    .put("com.fensaren.module_checkout.view_model.NumericInputViewModel", (Provider) numericInputViewModelProvider)
                    .put("com.fensaren.module_checkout.online_pay.OnlinePayViewModel", (Provider) onlinePayViewModelProvider)
                    .put("com.fensaren.module_order.common.view_model.OrderCalculatorViewModel", (Provider) orderCalculatorViewModelProvider)
                    .put("com.fensaren.module_order.orderDetail.OrderDetailViewModel", (Provider) orderDetailViewModelProvider)
                    .put("com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel", (Provider) orderListDetailViewModelProvider)
                    .put("com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel", (Provider) orderOperationViewModelProvider)
                    .put("com.fensaren.module_order.OrderRecordViewModelV2", (Provider) orderRecordViewModelV2Provider)
                    .put("com.fensaren.module_order.OrderRecordViewModel", (Provider) orderRecordViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel", (Provider) paxCheckoutListViewModelProvider)
                    .put("com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel", (Provider) payRecordViewModelProvider)
                    .put("com.fensaren.orderpin.main.view_model.PaymentTerminalViewModel", (Provider) paymentTerminalViewModelProvider)
                    .put("com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel", (Provider) printJobFragmentViewModelProvider)
                    .put("com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel", (Provider) printJobViewModelProvider)
                    .put("com.fensaren.data.printer.work.PrintStatusViewModel", (Provider) printStatusViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel", (Provider) printerProductSettingViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel", (Provider) printerSettingViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.detail.ProductListViewModel", (Provider) productListViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel", (Provider) settingDetailViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel", (Provider) settlementHistoryViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel", (Provider) shiftManagementViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftSettlementListViewModel", (Provider) shiftSettlementListViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel", (Provider) shiftSoldProductListViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel", (Provider) shiftTipsListViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.view_model.ShiftViewModel", (Provider) shiftViewModelProvider)
                    .put("com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel", (Provider) shopeeLoginViewModelProvider)
                    .put("com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel", (Provider) shopeeOperationViewModelProvider)
                    .put("com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel", (Provider) shopeePollViewModelProvider)
                    .put("com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel", (Provider) shopeeStatusViewModelProvider)
                    .put("com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel", (Provider) specialDiscountViewModelProvider)
                    .put("com.fensaren.orderpin.splash.SplashViewModel", (Provider) splashViewModelProvider)
                    .put("com.fensaren.module_table.view_model.TableViewModel", (Provider) tableViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterAutoPrintSettingViewModel", (Provider) tagPrinterAutoPrintSettingViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterManageViewModel", (Provider) tagPrinterManageViewModelProvider)
                    .put("com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel", (Provider) templateViewModelProvider)
                    .put("com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel", (Provider) thirdPartyHistoryViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.tips.TipsListViewModel", (Provider) tipsListViewModelProvider)
                    .put("com.fensaren.module_home.change_schedule.detail.TopUpListViewModel", (Provider) topUpListViewModelProvider)
                    .put("com.fensaren.module_order_list.transaction.TransactionTipsViewModel", (Provider) transactionTipsViewModelProvider)
                    .put("com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel", (Provider) v2WorkBenchViewModelProvider)
                    .build();
        }

        /**
         * A single class serves all 86 view model providers. Each instance remembers an id, and
         * get() switches on that id to pick the constructor and its dependencies.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final SingletonCImpl singletonCImpl;

            public final ActivityRetainedCImpl activityRetainedCImpl;

            public final ViewModelCImpl viewModelCImpl;

            /**
             * Fixed at construction by initialize. Valid values are 0 to 85.
             */
            public final int id;

            public SwitchingProvider(SingletonCImpl singletonCImpl,
                    ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl,
                    int id) {
                this.singletonCImpl = singletonCImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Nothing is cached: every get() runs the matching case again and builds a new
                // view model with new repositories. Keeping one view model per screen is left to
                // the ViewModelStore of the caller that asks the factory.
                switch (id) {
                    // Repositories from singletonCImpl (shop, printer, order, user, delivery,
                    // login) and from viewModelCImpl (the rest) are all made fresh here. Only the
                    // objects fetched with .get() from memoized providers are shared.
                    case 0:
                        return (T) new AddNewAddressViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCRMRepository());
                    case 1:
                        // Terminal setup receives a ShopRepository and a CheckoutRepository, and
                        // both hold the same memoized checkout setting API instance.
                        return (T) new AddPaymentTerminalViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCheckoutRepository());
                    case 2:
                        return (T) new AddTagPrinterViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository());
                    case 3:
                        // View models without dependencies, like this one and cases 11, 38, 47, 49
                        // and 75, are constructed with no arguments.
                        return (T) new AmountInputViewModel();
                    case 4:
                        // Attendance reads shift data through ChangeScheduleRepository, which
                        // combines the ChangeScheduleApi with the PlaceholderDao.
                        return (T) new AttendanceViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createChangeScheduleRepository());
                    case 5:
                        // Takes the ChangeScheduleApi directly and also a ChangeScheduleRepository
                        // that wraps that same API instance plus a DAO. The session manager is the
                        // shared LoginServiceImpl.
                        return (T) new AutoBatchSettlementHistoryViewModel(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createShopRepository(),
                                singletonCImpl.changeScheduleApiProvider.get(), viewModelCImpl.createChangeScheduleRepository());
                    case 6:
                        // Takes the print work queue from printWorkQueueProvider, the same
                        // memoized instance that PrintDispatcher, PrinterStatusService and the
                        // print-related view models receive.
                        return (T) new AutoPrintViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.createDeliveryRepository(),
                                singletonCImpl.createOrderRepository(), singletonCImpl.createUserRepository(), singletonCImpl.printWorkQueueProvider.get());
                    case 7:
                        // Five dependencies. The session manager is the shared LoginServiceImpl,
                        // while the BarTab, Shop, Order and Checkout repositories are fresh.
                        return (T) new BarTabListViewModel(viewModelCImpl.createBarTabRepository(), singletonCImpl.createShopRepository(),
                                singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createOrderRepository(), viewModelCImpl.createCheckoutRepository());
                    case 8:
                        return (T) new BillListViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createOrderRepository());
                    case 9:
                        // The widest checkout dependency list: twelve repositories, each created
                        // for this view model alone. BarTabRepository and CheckoutRepository each
                        // add another reference to the application Context.
                        return (T) new BillViewModel(singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository(), viewModelCImpl.createCashBoxRepository(),
                                viewModelCImpl.createCheckoutRepository(), viewModelCImpl.createChangeScheduleRepository(), viewModelCImpl.createPrintRepository(),
                                singletonCImpl.createPrinterRepository(), singletonCImpl.createOrderRepository(), viewModelCImpl.createCRMRepository(),
                                viewModelCImpl.createOnlinePayRepository(), viewModelCImpl.createCloudPrinterRepository(), viewModelCImpl.createBarTabRepository());
                    case 10:
                        return (T) new CDSDetailViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCDSRepository());
                    case 11:
                        return (T) new CDSViewModel();
                    case 12:
                        return (T) new CRMViewModel(singletonCImpl.createShopRepository(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createUserRepository(),
                                viewModelCImpl.createCRMRepository(), singletonCImpl.createPrinterRepository());
                    case 13:
                        // Needs only a CheckoutRepository. The other input view models, cases 47
                        // and 49, take nothing.
                        return (T) new CalculatorViewModel(viewModelCImpl.createCheckoutRepository());
                    case 14:
                        return (T) new FenveTixViewModel(viewModelCImpl.createFenveTixRepository(), singletonCImpl.createShopRepository());
                    case 15:
                        return (T) new CallerIDViewModel(singletonCImpl.createShopRepository(), singletonCImpl.sessionManagerProvider.get(), viewModelCImpl.createCRMRepository(),
                                viewModelCImpl.createCallerIDRepository());
                    case 16:
                        return (T) new CashBoxViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCashBoxRepository(), singletonCImpl.createPrinterRepository());
                    case 17:
                        // Shift list view models in cases 17, 25, 45, 55, 63, 67, 68, 82 and 83
                        // share one shape: the ChangeScheduleApi from the memoized provider plus a
                        // new ShopRepository.
                        return (T) new CategoryListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 18:
                        // Twelve arguments in constructor order. The session manager and the print
                        // work queue are the only shared objects; the rest are new repositories.
                        return (T) new CommonOrderViewModel(singletonCImpl.createShopRepository(), singletonCImpl.sessionManagerProvider.get(), viewModelCImpl.createDishRepository(),
                                singletonCImpl.createOrderRepository(), viewModelCImpl.createCRMRepository(), viewModelCImpl.createBarTabRepository(),
                                singletonCImpl.createUserRepository(), viewModelCImpl.createTableRepository(), singletonCImpl.createPrinterRepository(),
                                viewModelCImpl.createCheckoutRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.printWorkQueueProvider.get());
                    case 19:
                        // Nine dependencies, including the ReportRepository that no other case
                        // requests, and the shared session manager last.
                        return (T) new CommonWebViewViewModel(singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(),
                                viewModelCImpl.createCashBoxRepository(), viewModelCImpl.createReportRepository(), viewModelCImpl.createChangeScheduleRepository(),
                                viewModelCImpl.createCloudPrinterRepository(), viewModelCImpl.createTableRepository(), singletonCImpl.sessionManagerProvider.get());
                    case 20:
                        // One of six cases (20, 23, 37, 44, 53 and 81) given a
                        // DeliverySettingRepository over the shared OrderPinDeliveryApi.
                        return (T) new DeliveryAccountViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createDeliverySettingRepository());
                    case 21:
                        // Takes just a DeliveryRepository, which brings one new ShopRepository
                        // with it.
                        return (T) new DeliveryLoginViewModel(singletonCImpl.createDeliveryRepository());
                    case 22:
                        // Worked count: this case makes four ShopRepository objects. One is passed
                        // directly, one sits inside the DeliveryRepository, and one sits inside
                        // each of the other two delivery repositories. All four hold the same
                        // ShopApi and checkout setting API instances.
                        return (T) new DeliveryOrderDetailViewModel(singletonCImpl.createOrderRepository(), singletonCImpl.createDeliveryRepository(),
                                viewModelCImpl.createVeltaLiaRepository(), viewModelCImpl.createShopeeFoodRepository(), singletonCImpl.createShopRepository(),
                                singletonCImpl.createPrinterRepository(), viewModelCImpl.createCloudPrinterRepository());
                    case 23:
                        // Same pattern as case 22: four ShopRepository objects result, plus a
                        // GoFoodRepository and a DeliverySettingRepository that carry none.
                        return (T) new DeliveryOrderListViewModel(singletonCImpl.createDeliveryRepository(), singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository(),
                                viewModelCImpl.createVeltaLiaRepository(), viewModelCImpl.createShopeeFoodRepository(), viewModelCImpl.createGoFoodRepository(),
                                viewModelCImpl.createDeliverySettingRepository());
                    case 24:
                        // Four repositories. The ShopRepository inside DeliveryRepository is a
                        // second instance, separate from the one passed directly.
                        return (T) new DeliveryOrderOperationViewModel(singletonCImpl.createDeliveryRepository(), singletonCImpl.createShopRepository(),
                                singletonCImpl.createOrderRepository(), singletonCImpl.createUserRepository());
                    case 25:
                        return (T) new DiscountListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 26:
                        // Only the local scale repository, with no network client involved.
                        return (T) new ElectronicScaleSettingViewModel(viewModelCImpl.createElectronicScaleRepository());
                    case 27:
                        // Gets its own ElectronicScaleRepository, separate from the one created
                        // for case 26, although both read through DAOs of the same AppDatabase.
                        return (T) new ElectronicScaleViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createInventoryRepository(),
                                viewModelCImpl.createElectronicScaleRepository());
                    case 28:
                        // Gets the ChangeScheduleRepository rather than the bare ChangeScheduleApi
                        // that the shift list cases use, plus the shared session manager.
                        return (T) new GetOffStatViewModel(singletonCImpl.sessionManagerProvider.get(), viewModelCImpl.createChangeScheduleRepository(), singletonCImpl.createShopRepository());
                    case 29:
                        return (T) new GiftCardViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCRMRepository(), singletonCImpl.createPrinterRepository(),
                                viewModelCImpl.createCheckoutRepository());
                    // Built in two steps: the constructor receives a GoFoodRepository, then
                    // injectMembers adds the DeliveryRepository field. The instance is complete
                    // only after injectMembers returns, and the local variable simply names the
                    // component for both calls.
                    case 30: {
                        ViewModelCImpl viewModel = viewModelCImpl;
                        return (T) viewModel.injectMembers(new GoFoodLoginViewModel(viewModel.createGoFoodRepository()));
                    }
                    case 31:
                        // Cases 31 and 72 are parallel: one delivery-platform repository plus new
                        // user and shop repositories.
                        return (T) new GoFoodOperationViewModel(viewModelCImpl.createGoFoodRepository(), singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository());
                    case 32:
                        return (T) new GoFoodStatusViewModel(singletonCImpl.createDeliveryRepository(), viewModelCImpl.createGoFoodRepository());
                    case 33:
                        return (T) new VeltaLiaBackgroundViewModel(viewModelCImpl.createVeltaLiaRepository(), singletonCImpl.createDeliveryRepository());
                    case 34:
                        return (T) new VeltaLiaStatusViewModel(viewModelCImpl.createVeltaLiaRepository(), singletonCImpl.createDeliveryRepository());
                    case 35:
                        // Cases 33 to 35 take the same pair: a new VeltaLiaRepository and a new
                        // DeliveryRepository, each holding its own ShopRepository.
                        return (T) new GrapFoodLoginViewModel(viewModelCImpl.createVeltaLiaRepository(), singletonCImpl.createDeliveryRepository());
                    case 36:
                        // One of the cases (36, 42, 54, 57 and 78) that need only a
                        // ShopRepository.
                        return (T) new HardwareViewModel(singletonCImpl.createShopRepository());
                    case 37:
                        // Five dependencies. The DeliverySettingRepository and BarTabRepository
                        // come from viewModelCImpl, while shop, user and order come from
                        // singletonCImpl.
                        return (T) new HomeViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createUserRepository(), viewModelCImpl.createDeliverySettingRepository(),
                                viewModelCImpl.createBarTabRepository(), singletonCImpl.createOrderRepository());
                    case 38:
                        return (T) new ImageViewModel();
                    case 39:
                        return (T) new GalneVelViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createOrderRepository(), singletonCImpl.createUserRepository());
                    case 40:
                        // Same five dependencies in the same order as CRMViewModel in case 12:
                        // shop, session manager, user, CRM and printer.
                        return (T) new InvoiceViewModel(singletonCImpl.createShopRepository(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createUserRepository(),
                                viewModelCImpl.createCRMRepository(), singletonCImpl.createPrinterRepository());
                    case 41:
                        // Needs only shop and CRM repositories, fewer than InvoiceViewModel in
                        // case 40.
                        return (T) new IsraelInvoiceViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createCRMRepository());
                    case 42:
                        return (T) new LanguageSettingViewModel(singletonCImpl.createShopRepository());
                    case 43:
                        // Worked path: sessionManagerProvider.get() may first build
                        // LoginServiceImpl (SingletonCImpl case 12), which itself calls
                        // platformManagerProvider.get(). Because that provider is memoized,
                        // LoginServiceImpl and this view model end up holding the same
                        // DeliveryServiceImpl.
                        return (T) new LoginViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.createLoginRepository(),
                                singletonCImpl.platformManagerProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createShopRepository(),
                                singletonCImpl.createUserRepository());
                    case 44:
                        // Fourteen dependencies. The application Context, session manager and
                        // platform manager are shared; the other eleven are repositories made for
                        // this view model.
                        return (T) new MainViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.sessionManagerProvider.get(),
                                singletonCImpl.createShopRepository(), singletonCImpl.createUserRepository(), singletonCImpl.platformManagerProvider.get(),
                                viewModelCImpl.createGoFoodRepository(), viewModelCImpl.createDeliverySettingRepository(), singletonCImpl.createPrinterRepository(),
                                viewModelCImpl.createCRMRepository(), viewModelCImpl.createCDSRepository(), viewModelCImpl.createDishRepository(),
                                viewModelCImpl.createTableRepository(), viewModelCImpl.createCloudPrinterRepository(), singletonCImpl.createOrderRepository());
                    case 45:
                        return (T) new MoneyOperateListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 46:
                        // Only a CRMRepository over the shared CrmApi.
                        return (T) new NfcScanViewModel(viewModelCImpl.createCRMRepository());
                    case 47:
                        return (T) new NumericInputViewModel();
                    case 48:
                        return (T) new OnlinePayViewModel(viewModelCImpl.createOnlinePayRepository(), singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository());
                    case 49:
                        return (T) new OrderCalculatorViewModel();
                    case 50:
                        // Thirteen dependencies in constructor order. Only the session manager and
                        // the print work queue are shared instances.
                        return (T) new OrderDetailViewModel(singletonCImpl.createShopRepository(), singletonCImpl.sessionManagerProvider.get(), viewModelCImpl.createPrintRepository(),
                                singletonCImpl.createPrinterRepository(), viewModelCImpl.createDishRepository(), singletonCImpl.createOrderRepository(),
                                viewModelCImpl.createCRMRepository(), viewModelCImpl.createTableRepository(), viewModelCImpl.createCloudPrinterRepository(),
                                viewModelCImpl.createBarTabRepository(), singletonCImpl.createUserRepository(), viewModelCImpl.createCheckoutRepository(),
                                singletonCImpl.printWorkQueueProvider.get());
                    case 51:
                        // The module_order_list OrderDetailViewModel, keyed separately from case
                        // 50. It takes seven repositories and no shared manager.
                        return (T) new com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel(singletonCImpl.createShopRepository(),
                                viewModelCImpl.createCheckoutRepository(), viewModelCImpl.createDishRepository(), viewModelCImpl.createBarTabRepository(),
                                singletonCImpl.createUserRepository(), singletonCImpl.createOrderRepository(), viewModelCImpl.createCRMRepository());
                    case 52:
                        // Eight repositories and no shared manager. PrintRepository (over the
                        // PrintApi) and PrinterRepository (over DAOs plus the PrinterApi) are
                        // different classes, and both are present here.
                        return (T) new OrderOperationViewModel(viewModelCImpl.createPrintRepository(), viewModelCImpl.createChangeScheduleRepository(),
                                singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.createOrderRepository(),
                                viewModelCImpl.createCloudPrinterRepository(), viewModelCImpl.createCheckoutRepository(), singletonCImpl.createUserRepository());
                    case 53:
                        // Besides four repositories, it gets the shared print work queue. Case 54,
                        // the other order record view model, needs only a ShopRepository.
                        return (T) new OrderRecordViewModelV2(singletonCImpl.createShopRepository(), viewModelCImpl.createDeliverySettingRepository(),
                                singletonCImpl.createUserRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.printWorkQueueProvider.get());
                    case 54:
                        return (T) new OrderRecordViewModel(singletonCImpl.createShopRepository());
                    case 55:
                        return (T) new PaxCheckoutListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 56:
                        return (T) new PayRecordViewModel(viewModelCImpl.createOnlinePayRepository(), singletonCImpl.createShopRepository());
                    case 57:
                        return (T) new PaymentTerminalViewModel(singletonCImpl.createShopRepository());
                    case 58:
                        // The two print job view models differ: this one has no queue, while
                        // PrintJobViewModel in case 59 also receives the shared print work queue.
                        return (T) new PrintJobFragmentViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository());
                    case 59:
                        return (T) new PrintJobViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.printWorkQueueProvider.get());
                    case 60:
                        // Both queue arguments receive the same object, because
                        // printWorkQueueProvider is memoized and returns its one instance on every
                        // get().
                        return (T) new PrintStatusViewModel(singletonCImpl.printWorkQueueProvider.get(), singletonCImpl.createPrinterRepository(),
                                singletonCImpl.printWorkQueueProvider.get(), singletonCImpl.createUserRepository());
                    case 61:
                        // The only case that calls createDishesRepository and so reaches the
                        // DishListApi.
                        return (T) new PrinterProductSettingViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createDishesRepository());
                    case 62:
                        // The application Context comes last in this constructor, while
                        // LoginViewModel and MainViewModel take it first.
                        return (T) new PrinterSettingViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.createUserRepository(),
                                ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule));
                    case 63:
                        return (T) new ProductListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 64:
                        return (T) new SettingDetailViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository());
                    case 65:
                        return (T) new SettlementHistoryViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createChangeScheduleRepository());
                    case 66:
                        // Five new repositories; the cash box one wraps the shared CashBoxApi.
                        return (T) new ShiftManagementViewModel(viewModelCImpl.createChangeScheduleRepository(), singletonCImpl.createShopRepository(),
                                singletonCImpl.createUserRepository(), singletonCImpl.createPrinterRepository(), viewModelCImpl.createCashBoxRepository());
                    case 67:
                        return (T) new ShiftSettlementListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 68:
                        return (T) new ShiftSoldProductListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 69:
                        // Unlike ShiftSettlementListViewModel in case 67, this tips list takes a
                        // ChangeScheduleRepository rather than the API directly.
                        return (T) new ShiftTipsListViewModel(viewModelCImpl.createChangeScheduleRepository(), singletonCImpl.createShopRepository());
                    case 70:
                        // Seven new repositories, including BarTab and Checkout, each of which
                        // also takes the application Context.
                        return (T) new ShiftViewModel(singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository(), viewModelCImpl.createChangeScheduleRepository(),
                                singletonCImpl.createPrinterRepository(), singletonCImpl.createOrderRepository(), viewModelCImpl.createCheckoutRepository(),
                                viewModelCImpl.createBarTabRepository());
                    case 71:
                        // Cases 71 to 74 share a pattern: a new ShopeeFoodRepository, which brings
                        // its own ShopRepository, plus either a DeliveryRepository or user and
                        // shop repositories.
                        return (T) new ShopeeLoginViewModel(viewModelCImpl.createShopeeFoodRepository(), singletonCImpl.createDeliveryRepository());
                    case 72:
                        return (T) new ShopeeOperationViewModel(viewModelCImpl.createShopeeFoodRepository(), singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository());
                    case 73:
                        return (T) new ShopeePollViewModel(viewModelCImpl.createShopeeFoodRepository(), singletonCImpl.createDeliveryRepository());
                    case 74:
                        return (T) new ShopeeStatusViewModel(viewModelCImpl.createShopeeFoodRepository(), singletonCImpl.createDeliveryRepository());
                    case 75:
                        return (T) new SpecialDiscountViewModel();
                    case 76:
                        // Splash data comes from the user and shop repositories. SplashActivity
                        // separately gets the session manager through injectSplashActivity.
                        return (T) new SplashViewModel(singletonCImpl.createUserRepository(), singletonCImpl.createShopRepository());
                    case 77:
                        return (T) new TableViewModel(singletonCImpl.createShopRepository(), viewModelCImpl.createTableRepository(), singletonCImpl.createPrinterRepository(),
                                singletonCImpl.createUserRepository(), singletonCImpl.createOrderRepository(), singletonCImpl.createPrinterRepository(),
                                singletonCImpl.printWorkQueueProvider.get());
                    case 78:
                        return (T) new TagPrinterAutoPrintSettingViewModel(singletonCImpl.createShopRepository());
                    case 79:
                        // TagPrinterManageViewModel and TemplateViewModel (case 80) take the same
                        // three repositories in different orders: shop, printer, user here, and
                        // shop, user, printer there.
                        return (T) new TagPrinterManageViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.createUserRepository());
                    case 80:
                        return (T) new TemplateViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createUserRepository(), singletonCImpl.createPrinterRepository());
                    case 81:
                        return (T) new ThirdPartyHistoryViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createOrderRepository(),
                                viewModelCImpl.createDeliverySettingRepository());
                    case 82:
                        return (T) new TipsListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 83:
                        return (T) new TopUpListViewModel(singletonCImpl.changeScheduleApiProvider.get(), singletonCImpl.createShopRepository());
                    case 84:
                        // Combines shop, order, user and checkout repositories; only the checkout
                        // one comes from viewModelCImpl.
                        return (T) new TransactionTipsViewModel(singletonCImpl.createShopRepository(), singletonCImpl.createOrderRepository(), singletonCImpl.createUserRepository(),
                                viewModelCImpl.createCheckoutRepository());
                    case 85:
                        // Last id, 85. The session manager here is the shared LoginServiceImpl.
                        return (T) new V2WorkBenchViewModel(singletonCImpl.sessionManagerProvider.get(), singletonCImpl.createShopRepository(), singletonCImpl.createUserRepository());
                    // Reached only if a SwitchingProvider was given an id outside 0 to 85. The
                    // AssertionError carries the bad id.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Made for each fragment by ActivityCImpl.fragmentComponentBuilder(), carrying all three
     * parents.
     */
    public static final class FragmentCBuilder implements FragmentComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        /**
         * Null until fragment(...) is called, and build() rejects null.
         */
        public Fragment fragment;

        public FragmentCBuilder(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            // A null fragment throws NullPointerException here.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public OrderPinApplication_HiltComponents.FragmentC build() {
            // Throws IllegalStateException when fragment(...) was never called.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
        }
    }

    /**
     * Fragment-level component. It injects nothing into fragments and only forwards view model
     * factory requests to its activity component.
     */
    public static final class FragmentCImpl extends OrderPinApplication_HiltComponents.FragmentC {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final ActivityCImpl activityCImpl;

        /**
         * Self-reference, kept for the same pattern as the other components.
         */
        public final FragmentCImpl fragmentCImpl = this;

        public FragmentCImpl(SingletonCImpl singletonCImpl,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                Fragment fragmentParam) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        /**
         * No member injection for this fragment, and the same holds for every inject method in
         * this class.
         */
        @Override
        public void injectElectronicScaleSettingFragment(ElectronicScaleSettingFragment electronicScaleSettingFragment) {
        }

        @Override
        public void injectCashBoxFragment(CashBoxFragment cashBoxFragment) {
        }

        @Override
        public void injectWebPageFragment(WebPageFragment webPageFragment) {
        }

        @Override
        public void injectPaymentTerminalFragment(PaymentTerminalFragment paymentTerminalFragment) {
        }

        @Override
        public void injectGalneVelFragment(GalneVelFragment galneVelFragment) {
        }

        @Override
        public void injectPaymentIntegrationFragment(PaymentIntegrationFragment paymentIntegrationFragment) {
        }

        @Override
        public void injectLanguageSettingFragment(LanguageSettingFragment languageSettingFragment) {
        }

        @Override
        public void injectPrinterFragment(PrinterFragment printerFragment) {
        }

        @Override
        public void injectBarTabListFragment(BarTabListFragment barTabListFragment) {
        }

        @Override
        public void injectCommonOrderFragment(CommonOrderFragment commonOrderFragment) {
        }

        @Override
        public void injectCDSFragment(CDSFragment cdsFragment) {
        }

        @Override
        public void injectAttendanceListFragment(AttendanceListFragment attendanceListFragment) {
        }

        @Override
        public void injectInvoiceRecordFragment(InvoiceRecordFragment invoiceRecordFragment) {
        }

        @Override
        public void injectThirdPartyHistoryFragment(ThirdPartyHistoryFragment thirdPartyHistoryFragment) {
        }

        @Override
        public void injectCallerIDSettingFragment(CallerIDSettingFragment callerIDSettingFragment) {
        }

        @Override
        public void injectHomeFragment(HomeFragment homeFragment) {
        }

        @Override
        public void injectTableFragment(TableFragment tableFragment) {
        }

        @Override
        public void injectPrintJobFragment(PrintJobFragment printJobFragment) {
        }

        /**
         * Delegates so that a fragment's view models come from the same key set and builder setup
         * as its activity's. A new factory object is still created on each call.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getInternalFactoryFactory() {
            return activityCImpl.getInternalFactoryFactory();
        }
    }

    /**
     * Builder for services. It needs only the singleton component, since services have no activity
     * parent.
     */
    public static final class ServiceCBuilder implements ServiceComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        public Service service;

        public ServiceCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ServiceCBuilder service(Service service) {
            // A null service throws NullPointerException immediately.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public OrderPinApplication_HiltComponents.ServiceC build() {
            // Throws IllegalStateException when service(...) was never called.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceCImpl(singletonCImpl, service);
        }
    }

    /**
     * Service-level component. Of its two inject methods, only injectPrinterStatusService sets
     * fields.
     */
    public static final class ServiceCImpl extends OrderPinApplication_HiltComponents.ServiceC {
        public final SingletonCImpl singletonCImpl;

        public final ServiceCImpl serviceCImpl = this;

        public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public void injectPrinterStatusService(PrinterStatusService printerStatusService) {
            injectMembers(printerStatusService);
        }

        /**
         * PollService gets no fields from this component.
         */
        @Override
        public void injectPollService(PollService pollService) {
        }

        /**
         * Sets three fields through PrinterStatusServiceInjector. The UserRepository and
         * PrinterRepository are new objects for this service, while the print work queue is the
         * application-wide instance shared with PrintDispatcher and the print view models.
         */
        public final PrinterStatusService injectMembers(
                PrinterStatusService printerStatusService) {
            com.fensaren.orderpin.print.service.PrinterStatusServiceInjector.injectUserRepository(printerStatusService, singletonCImpl.createUserRepository());
            com.fensaren.orderpin.print.service.PrinterStatusServiceInjector.injectPrinterRepository(printerStatusService, singletonCImpl.createPrinterRepository());
            com.fensaren.orderpin.print.service.PrinterStatusServiceInjector.injectPrintWorkQueue(printerStatusService, singletonCImpl.printWorkQueueProvider.get());
            return printerStatusService;
        }
    }

    /**
     * Creates the component that survives configuration changes of an activity. It depends only on
     * the singleton component.
     */
    public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
            // No binding in the retained component uses the activity's SavedStateHandle.
            return this;
        }

        @Override
        public OrderPinApplication_HiltComponents.ActivityRetainedC build() {
            // Returns a new retained component on each call; nothing here caches one per activity.
            return new ActivityRetainedCImpl(singletonCImpl);
        }
    }

    /**
     * Retained component: it holds the activity-retained lifecycle and creates activity component
     * builders.
     */
    public static final class ActivityRetainedCImpl extends OrderPinApplication_HiltComponents.ActivityRetainedC {
        public final SingletonCImpl singletonCImpl;

        public final ActivityRetainedCImpl activityRetainedCImpl = this;

        /**
         * Raw Provider, because its value is cast to ActivityRetainedLifecycle only in
         * getActivityRetainedLifecycle().
         */
        public Provider activityRetainedComponentManagerProvider;

        public ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;

            // Runs after singletonCImpl is set, because the SwitchingProvider created in
            // initialize captures that field.
            initialize();

        }

        @SuppressWarnings("unchecked")
        public final void initialize() {
            // DoubleCheck wraps the provider, so the lifecycle object is created on the first
            // getActivityRetainedLifecycle() call and the same one is returned for this component
            // afterwards.
            this.activityRetainedComponentManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // A new ActivityCBuilder for each activity, all sharing this retained component.
            return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // Casts the value cached by DoubleCheck; repeated calls on one retained component
            // return the same lifecycle object.
            return (ActivityRetainedLifecycle) activityRetainedComponentManagerProvider.get();
        }

        /**
         * Same id-switch technique as the other SwitchingProviders, with a single case.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final SingletonCImpl singletonCImpl;

            public final ActivityRetainedCImpl activityRetainedCImpl;

            public final int id;

            public SwitchingProvider(SingletonCImpl singletonCImpl,
                    ActivityRetainedCImpl activityRetainedCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0:
                    // Hilt's lifecycle module creates the retained lifecycle object. This case
                    // runs once per retained component because of the DoubleCheck wrapper in
                    // initialize.
                    return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

                    // Any id other than 0 fails with AssertionError.
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Application-wide component. It stores the 26 modules and memoizes the API clients, the
     * database, the print queue and the managers, but builds repositories fresh on each create
     * call. All other components hold a reference to it.
     */
    public static final class SingletonCImpl extends OrderPinApplication_HiltComponents.SingletonC {
        /**
         * Source of the application Context for every repository and view model that takes one.
         */
        public final ApplicationContextModule appModule;

        public final com.fensaren.orderpin.di.BarTabModule barTabModule;

        public final app.api.device.DeviceApiProvider cdsModule;

        public final service.ApiServiceProvider crmModule;

        public final app.service2.ApiServiceProvider fenveTixModule;

        public final com.fensaren.orderpin.di.CashBoxModule cashBoxModule;

        public final app.service.ServiceProvider changeScheduleModule;

        public final com.fensaren.orderpin.di.CheckoutModule checkoutModule;

        public final app.net.provider.ApiServiceProvider deliverySettingModule;

        public final com.fensaren.orderpin.di.DeliveryModule deliveryModule;

        public final app.api.store.StoreApiProvider dishModule;

        public final com.fensaren.orderpin.di.DishesModule dishesModule;

        public final com.fensaren.orderpin.di.GoFoodModule goFoodModule;

        public final app.di.ServiceProvider veltaLiaModule;

        public final com.fensaren.orderpin.di.InventoryModule inventoryModule;

        public final DatabaseModule databaseModule;

        public final com.fensaren.orderpin.di.LoginModule loginModule;

        public final com.fensaren.orderpin.di.OnlinePayModule onlinePayModule;

        public final com.fensaren.orderpin.di.OrderModule orderModule;

        public final app.datasource.DataServiceModule printerModule;

        public final com.fensaren.orderpin.di.PrintModule printModule;

        public final com.fensaren.orderpin.di.ReportModule reportModule;

        public final com.fensaren.orderpin.di.ShopModule shopModule;

        public final app.api2.ApiServiceFactory shopeeFoodModule;

        public final com.fensaren.orderpin.di.TableModule tableModule;

        public final com.fensaren.orderpin.di.UserModule userModule;

        /**
         * Self-reference given to the nested SwitchingProvider and to the child builders.
         */
        public final SingletonCImpl singletonCImpl = this;

        /**
         * Provider fields are assigned in initialize. All except deliveryPlatformManagerProvider
         * and loginSessionManagerProvider are DoubleCheck-wrapped, so each returns one instance
         * for the life of this component.
         */
        public Provider<api.UserApi> userApiProvider;

        public Provider<AppDatabase> appDatabaseProvider;

        public Provider<printer.api.PrinterApi> printerApiProvider;

        public Provider<app.api.shop.ShopApi> shopApiProvider;

        public Provider<api.GhlPayApi> checkoutSettingApiProvider;

        /**
         * Its type is PrintStatusWorkListRepository. It is handed to PrintDispatcher,
         * PrinterStatusService and several view models, and all of them see the same instance.
         */
        public Provider<app.printer.status.PrintStatusWorkListRepository> printWorkQueueProvider;

        public Provider<orderapi.OrderApi> orderApiProvider;

        public Provider<api.BarTabApiService> barTabApiProvider;

        public Provider<app.delivery.api.OrderPinDeliveryApi> deliverySettingApiProvider;

        public Provider<app.delivery.api2.DeliveryApi> deliveryApiProvider;

        /**
         * Supplies the PrintDispatcher that AutoPrintManager needs. Both providers are memoized,
         * so there is one of each.
         */
        public Provider<com.fensaren.orderpin.print.PrintDispatcher> printTaskHandlerProvider;

        public Provider<com.fensaren.orderpin.print.AutoPrintManager> printManagerProvider;

        public Provider<loginapi.LoginApi> loginApiProvider;

        /**
         * Unmemoized: each get() on this provider builds a new DeliveryServiceImpl.
         * platformManagerProvider wraps it and keeps the first instance, and that wrapper is what
         * the cases call.
         */
        public Provider<delivery.export.DeliveryServiceImpl> deliveryPlatformManagerProvider;

        public Provider<app.delivery.navigation.DeliveryDataSource> platformManagerProvider;

        /**
         * Unmemoized like deliveryPlatformManagerProvider. sessionManagerProvider wraps it, so one
         * LoginServiceImpl is shared as the login.LoginService.
         */
        public Provider<app.login.LoginServiceImpl> loginSessionManagerProvider;

        public Provider<login.LoginService> sessionManagerProvider;

        public Provider<api.CrmApi> crmApiProvider;

        public Provider<api.CheckoutApi> checkoutApiProvider;

        public Provider<api.ChangeScheduleApi> changeScheduleApiProvider;

        public Provider<api.CashBoxApi> cashBoxApiProvider;

        public Provider<api.PrintApi> printApiProvider;

        public Provider<api.OnlinePayApi> onlinePayApiProvider;

        public Provider<orderapi.CloudPrinterApi> cloudPrinterApiProvider;

        public Provider<cds.CdsApiService> cdsApiProvider;

        public Provider<app.fenvetix.api.FenveTixApi> fenveTixApiProvider;

        public Provider<dish.api.DishMenuApi> dishApiProvider;

        public Provider<api.TableApi> tableApiProvider;

        public Provider<reportapi.ReportApi> reportApiProvider;

        public Provider<merchant.api.MerchantApi> veltaLiaApiProvider;

        public Provider<app.shopee.api.ShopeeApi> shopeeFoodApiProvider;

        public Provider<com.fensaren.data.delivery.go_food.GoFoodApi> goFoodApiProvider;

        public Provider<app.inventory.api.UnitConversionApi> inventoryApiProvider;

        public Provider<dish.api.DishListApi> dishesApiProvider;

        /**
         * Copies the modules and then calls initialize to create the providers; no API client or
         * database is built yet.
         */
        public SingletonCImpl(ApplicationContextModule appModuleParam, com.fensaren.orderpin.di.BarTabModule barTabModuleParam,
                app.api.device.DeviceApiProvider cdsModuleParam, service.ApiServiceProvider crmModuleParam, app.service2.ApiServiceProvider fenveTixModuleParam,
                com.fensaren.orderpin.di.CashBoxModule cashBoxModuleParam, app.service.ServiceProvider changeScheduleModuleParam, com.fensaren.orderpin.di.CheckoutModule checkoutModuleParam,
                app.net.provider.ApiServiceProvider deliverySettingModuleParam, com.fensaren.orderpin.di.DeliveryModule deliveryModuleParam, app.api.store.StoreApiProvider dishModuleParam,
                com.fensaren.orderpin.di.DishesModule dishesModuleParam, com.fensaren.orderpin.di.GoFoodModule goFoodModuleParam, app.di.ServiceProvider veltaLiaModuleParam,
                com.fensaren.orderpin.di.InventoryModule inventoryModuleParam, DatabaseModule databaseModuleParam, com.fensaren.orderpin.di.LoginModule loginModuleParam,
                com.fensaren.orderpin.di.OnlinePayModule onlinePayModuleParam, com.fensaren.orderpin.di.OrderModule orderModuleParam, app.datasource.DataServiceModule printerModuleParam,
                com.fensaren.orderpin.di.PrintModule printModuleParam, com.fensaren.orderpin.di.ReportModule reportModuleParam, com.fensaren.orderpin.di.ShopModule shopModuleParam,
                app.api2.ApiServiceFactory shopeeFoodModuleParam, com.fensaren.orderpin.di.TableModule tableModuleParam, com.fensaren.orderpin.di.UserModule userModuleParam) {
            this.appModule = appModuleParam;
            this.barTabModule = barTabModuleParam;
            this.cdsModule = cdsModuleParam;
            this.crmModule = crmModuleParam;
            this.fenveTixModule = fenveTixModuleParam;
            this.cashBoxModule = cashBoxModuleParam;
            this.changeScheduleModule = changeScheduleModuleParam;
            this.checkoutModule = checkoutModuleParam;
            this.deliverySettingModule = deliverySettingModuleParam;
            this.deliveryModule = deliveryModuleParam;
            this.dishModule = dishModuleParam;
            this.dishesModule = dishesModuleParam;
            this.goFoodModule = goFoodModuleParam;
            this.veltaLiaModule = veltaLiaModuleParam;
            this.inventoryModule = inventoryModuleParam;
            this.databaseModule = databaseModuleParam;
            this.loginModule = loginModuleParam;
            this.onlinePayModule = onlinePayModuleParam;
            this.orderModule = orderModuleParam;
            this.printerModule = printerModuleParam;
            this.printModule = printModuleParam;
            this.reportModule = reportModuleParam;
            this.shopModule = shopModuleParam;
            this.shopeeFoodModule = shopeeFoodModuleParam;
            this.tableModule = tableModuleParam;
            this.userModule = userModuleParam;

            // The providers created in initialize read the module fields above only when first
            // asked, so construction itself opens no database and creates no API client.
            initialize(appModuleParam, barTabModuleParam, cdsModuleParam, crmModuleParam, fenveTixModuleParam, cashBoxModuleParam, changeScheduleModuleParam, checkoutModuleParam, deliverySettingModuleParam, deliveryModuleParam, dishModuleParam, dishesModuleParam, goFoodModuleParam, veltaLiaModuleParam, inventoryModuleParam, databaseModuleParam, loginModuleParam, onlinePayModuleParam, orderModuleParam, printerModuleParam, printModuleParam, reportModuleParam, shopModuleParam, shopeeFoodModuleParam, tableModuleParam, userModuleParam);

        }

        /**
         * A new DAO handle on each call, from the single AppDatabase held by appDatabaseProvider.
         */
        public final app.database.dao.ElectronicScaleDao createElectronicScaleDao() {
            return ElectronicScaleDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        /**
         * A new PrinterRepository on each call, made from a PrinterDao, the shared PrinterApi and
         * the PrintWorkDao that createPrinterSettingDao returns. Both DAOs come from the one
         * database.
         */
        public final PrinterRepository createPrinterRepository() {
            return new PrinterRepository(createPrinterDao(), printerApiProvider.get(), createPrinterSettingDao());
        }

        /**
         * Made fresh on every call with the application Context, the ShopApi and the checkout
         * setting API. createDeliveryRepository and the delivery repositories in ViewModelCImpl
         * call it too, so one view model can hold several ShopRepository objects over the same two
         * API instances.
         */
        public final ShopRepository createShopRepository() {
            return new ShopRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appModule), shopApiProvider.get(), checkoutSettingApiProvider.get());
        }

        /**
         * Each DeliveryRepository gets the shared DeliveryApi and its own new ShopRepository.
         */
        public final DeliveryRepository createDeliveryRepository() {
            return new DeliveryRepository(deliveryApiProvider.get(), createShopRepository());
        }

        /**
         * A new UserRepository on each call around the application Context and the shared UserApi.
         * It is used by PrinterStatusService, AutoPrintManager, PrintDispatcher and many view
         * models.
         */
        public final com.fensaren.data.user.repository.UserRepository createUserRepository() {
            return new com.fensaren.data.user.repository.UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appModule), userApiProvider.get());
        }

        public final app.database.dao.CallerIdDao createCallerIDDao() {
            return CallerIdDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        /**
         * The returned type is PlaceholderDao; this is what ChangeScheduleRepository receives as
         * its second argument.
         */
        public final app.database.dao.PlaceholderDao createChangeScheduleDao() {
            return PlaceholderDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        /**
         * Returns a DishCategoryDao, which DishRepository takes as its second argument.
         */
        public final app.database.dao.DishCategoryDao createDishDetailDao() {
            return DishCategoryDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        public final PrinterDao createPrinterDao() {
            return PrinterDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        public final app.database.dao.DishDao createDishDao() {
            return DishDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        /**
         * Returns the PrintWorkDao that PrinterRepository takes as its third argument.
         */
        public final PrintWorkDao createPrinterSettingDao() {
            return PrintWorkDaoProvider.provideDao(databaseModule, appDatabaseProvider.get());
        }

        /**
         * Built from three shared clients: OrderApi, BarTabApiService and OrderPinDeliveryApi. No
         * database or Context is involved.
         */
        public final OrderRepository createOrderRepository() {
            return new OrderRepository(orderApiProvider.get(), barTabApiProvider.get(), deliverySettingApiProvider.get());
        }

        /**
         * Used by LoginViewModel and by LoginServiceImpl (case 12), each getting its own instance
         * over the shared LoginApi.
         */
        public final LoginRepository createLoginRepository() {
            return new LoginRepository(loginApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
        }

        /**
         * Creates the 32 singleton SwitchingProviders, with ids 0 to 31, plus two wrapper fields.
         * Nothing is built until a get(), so the assignments only have to be complete before the
         * first get().
         */
        @SuppressWarnings("unchecked")
        public final void initialize(final ApplicationContextModule appModuleParam, final com.fensaren.orderpin.di.BarTabModule barTabModuleParam,
                final app.api.device.DeviceApiProvider cdsModuleParam, final service.ApiServiceProvider crmModuleParam,
                final app.service2.ApiServiceProvider fenveTixModuleParam, final com.fensaren.orderpin.di.CashBoxModule cashBoxModuleParam,
                final app.service.ServiceProvider changeScheduleModuleParam, final com.fensaren.orderpin.di.CheckoutModule checkoutModuleParam,
                final app.net.provider.ApiServiceProvider deliverySettingModuleParam, final com.fensaren.orderpin.di.DeliveryModule deliveryModuleParam,
                final app.api.store.StoreApiProvider dishModuleParam, final com.fensaren.orderpin.di.DishesModule dishesModuleParam,
                final com.fensaren.orderpin.di.GoFoodModule goFoodModuleParam, final app.di.ServiceProvider veltaLiaModuleParam,
                final com.fensaren.orderpin.di.InventoryModule inventoryModuleParam, final DatabaseModule databaseModuleParam,
                final com.fensaren.orderpin.di.LoginModule loginModuleParam, final com.fensaren.orderpin.di.OnlinePayModule onlinePayModuleParam,
                final com.fensaren.orderpin.di.OrderModule orderModuleParam, final app.datasource.DataServiceModule printerModuleParam,
                final com.fensaren.orderpin.di.PrintModule printModuleParam, final com.fensaren.orderpin.di.ReportModule reportModuleParam,
                final com.fensaren.orderpin.di.ShopModule shopModuleParam, final app.api2.ApiServiceFactory shopeeFoodModuleParam,
                final com.fensaren.orderpin.di.TableModule tableModuleParam, final com.fensaren.orderpin.di.UserModule userModuleParam) {
            // The id selects the case in SwitchingProvider.get, and DoubleCheck keeps the first
            // result for every later get().
            this.userApiProvider = DoubleCheck.provider(new SwitchingProvider<api.UserApi>(singletonCImpl, 1));
            this.appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 2));
            this.printerApiProvider = DoubleCheck.provider(new SwitchingProvider<printer.api.PrinterApi>(singletonCImpl, 3));
            this.shopApiProvider = DoubleCheck.provider(new SwitchingProvider<app.api.shop.ShopApi>(singletonCImpl, 5));
            this.checkoutSettingApiProvider = DoubleCheck.provider(new SwitchingProvider<api.GhlPayApi>(singletonCImpl, 6));
            this.printWorkQueueProvider = DoubleCheck.provider(new SwitchingProvider<app.printer.status.PrintStatusWorkListRepository>(singletonCImpl, 7));
            this.orderApiProvider = DoubleCheck.provider(new SwitchingProvider<orderapi.OrderApi>(singletonCImpl, 8));
            this.barTabApiProvider = DoubleCheck.provider(new SwitchingProvider<api.BarTabApiService>(singletonCImpl, 9));
            this.deliverySettingApiProvider = DoubleCheck.provider(new SwitchingProvider<app.delivery.api.OrderPinDeliveryApi>(singletonCImpl, 10));
            this.deliveryApiProvider = DoubleCheck.provider(new SwitchingProvider<app.delivery.api2.DeliveryApi>(singletonCImpl, 11));
            // Ids 4 and 0 are assigned after ids 5 to 11. This works because an id ties a provider
            // to its switch case, not to its position here.
            this.printTaskHandlerProvider = DoubleCheck.provider(new SwitchingProvider<com.fensaren.orderpin.print.PrintDispatcher>(singletonCImpl, 4));
            this.printManagerProvider = DoubleCheck.provider(new SwitchingProvider<com.fensaren.orderpin.print.AutoPrintManager>(singletonCImpl, 0));
            this.loginApiProvider = DoubleCheck.provider(new SwitchingProvider<loginapi.LoginApi>(singletonCImpl, 13));
            // Kept unwrapped and stored only so that platformManagerProvider can wrap it. The raw
            // cast lets the DeliveryServiceImpl provider serve the DeliveryDataSource binding.
            this.deliveryPlatformManagerProvider = new SwitchingProvider<delivery.export.DeliveryServiceImpl>(singletonCImpl, 14);
            this.platformManagerProvider = DoubleCheck.provider((Provider) deliveryPlatformManagerProvider);
            // Same arrangement as the platform manager: sessionManagerProvider memoizes this
            // provider's LoginServiceImpl and exposes it as a login.LoginService.
            this.loginSessionManagerProvider = new SwitchingProvider<app.login.LoginServiceImpl>(singletonCImpl, 12);
            this.sessionManagerProvider = DoubleCheck.provider((Provider) loginSessionManagerProvider);
            this.crmApiProvider = DoubleCheck.provider(new SwitchingProvider<api.CrmApi>(singletonCImpl, 15));
            this.checkoutApiProvider = DoubleCheck.provider(new SwitchingProvider<api.CheckoutApi>(singletonCImpl, 16));
            this.changeScheduleApiProvider = DoubleCheck.provider(new SwitchingProvider<api.ChangeScheduleApi>(singletonCImpl, 17));
            this.cashBoxApiProvider = DoubleCheck.provider(new SwitchingProvider<api.CashBoxApi>(singletonCImpl, 18));
            this.printApiProvider = DoubleCheck.provider(new SwitchingProvider<api.PrintApi>(singletonCImpl, 19));
            this.onlinePayApiProvider = DoubleCheck.provider(new SwitchingProvider<api.OnlinePayApi>(singletonCImpl, 20));
            this.cloudPrinterApiProvider = DoubleCheck.provider(new SwitchingProvider<orderapi.CloudPrinterApi>(singletonCImpl, 21));
            this.cdsApiProvider = DoubleCheck.provider(new SwitchingProvider<cds.CdsApiService>(singletonCImpl, 22));
            this.fenveTixApiProvider = DoubleCheck.provider(new SwitchingProvider<app.fenvetix.api.FenveTixApi>(singletonCImpl, 23));
            this.dishApiProvider = DoubleCheck.provider(new SwitchingProvider<dish.api.DishMenuApi>(singletonCImpl, 24));
            this.tableApiProvider = DoubleCheck.provider(new SwitchingProvider<api.TableApi>(singletonCImpl, 25));
            this.reportApiProvider = DoubleCheck.provider(new SwitchingProvider<reportapi.ReportApi>(singletonCImpl, 26));
            this.veltaLiaApiProvider = DoubleCheck.provider(new SwitchingProvider<merchant.api.MerchantApi>(singletonCImpl, 27));
            this.shopeeFoodApiProvider = DoubleCheck.provider(new SwitchingProvider<app.shopee.api.ShopeeApi>(singletonCImpl, 28));
            this.goFoodApiProvider = DoubleCheck.provider(new SwitchingProvider<com.fensaren.data.delivery.go_food.GoFoodApi>(singletonCImpl, 29));
            this.inventoryApiProvider = DoubleCheck.provider(new SwitchingProvider<app.inventory.api.UnitConversionApi>(singletonCImpl, 30));
            this.dishesApiProvider = DoubleCheck.provider(new SwitchingProvider<dish.api.DishListApi>(singletonCImpl, 31));
        }

        /**
         * Called once the application exists; it forces the print manager to be built right away.
         */
        @Override
        public void injectOrderPinApplication(OrderPinApplication orderPinApplication) {
            injectMembers(orderPinApplication);
        }

        public final OrderPinApplication injectMembers(
                OrderPinApplication orderPinApplication) {
            // Worked path: printManagerProvider.get() runs case 0, which needs the UserApi (1),
            // the database (2) and the PrinterApi (3), then PrintDispatcher (4), whose
            // repositories need ids 5 to 11. Injecting the application therefore builds every
            // singleton provider from id 0 through id 11.
            OrderPinApplicationInjector.injectPrintManager(orderPinApplication, printManagerProvider.get());
            return orderPinApplication;
        }

        /**
         * Returns an empty set, so this graph contributes no Boolean flags.
         */
        @Override
        public Set<Boolean> getBooleanFlags() {
            return Collections.<Boolean>emptySet();
        }

        /**
         * A new retained builder on each call, all sharing this singleton.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedCBuilder(singletonCImpl);
        }

        /**
         * A new service builder on each call, all sharing this singleton.
         */
        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceCBuilder(singletonCImpl);
        }

        /**
         * Singleton-level id switch. Every id here is reached through a DoubleCheck wrapper, ids
         * 12 and 14 indirectly through sessionManagerProvider and platformManagerProvider.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final SingletonCImpl singletonCImpl;

            public final int id;

            public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // The trailing comment on each case names the type it returns. The case number
                // must match the id given in initialize.
                switch (id) {
                    case 0: // com.fensaren.orderpin.print.AutoPrintManager
                    // Needs the memoized PrintDispatcher, so the manager and anything else that
                    // asks printTaskHandlerProvider share one dispatcher.
                    return (T) new com.fensaren.orderpin.print.AutoPrintManager(singletonCImpl.createUserRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.printTaskHandlerProvider.get());

                    case 1: // api.UserApi
                    return (T) singletonCImpl.userModule.provideUserApi();

                    case 2: // com.fensaren.export_db.AppDatabase
                    // Opens the one AppDatabase from the application Context; every DAO created
                    // later comes from this instance.
                    return (T) DatabaseProvider.provideDatabase(singletonCImpl.databaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule));

                    case 3: // printer.api.PrinterApi
                    return (T) app.datasource.ModelMapProvider.provideModelMap(singletonCImpl.printerModule);

                    case 4: // com.fensaren.orderpin.print.PrintDispatcher
                    // Six collaborators. The print work queue is the shared instance, and the
                    // DeliveryRepository brings another ShopRepository besides the one passed
                    // directly.
                    return (T) new com.fensaren.orderpin.print.PrintDispatcher(singletonCImpl.createUserRepository(), singletonCImpl.createPrinterRepository(), singletonCImpl.createShopRepository(), singletonCImpl.printWorkQueueProvider.get(), singletonCImpl.createOrderRepository(), singletonCImpl.createDeliveryRepository());

                    case 5: // app.api.shop.ShopApi
                    return (T) singletonCImpl.shopModule.provideShopApi();

                    case 6: // api.GhlPayApi
                    // checkoutModule supplies two bindings: this one (id 6) and the CheckoutApi
                    // (id 16).
                    return (T) singletonCImpl.checkoutModule.provideCheckoutSettingApi();

                    case 7: // app.printer.status.PrintStatusWorkListRepository
                    // Same printerModule as case 3; the result becomes the shared print work
                    // queue.
                    return (T) app.datasource.ModelProvider.provideModel(singletonCImpl.printerModule);

                    case 8: // orderapi.OrderApi
                    // orderModule also provides the CloudPrinterApi, at id 21.
                    return (T) singletonCImpl.orderModule.provideOrderApi();

                    case 9: // api.BarTabApiService
                    return (T) singletonCImpl.barTabModule.provideBarTabApi();

                    case 10: // app.delivery.api.OrderPinDeliveryApi
                    // The value from getFenveTixApi() is bound as the OrderPinDeliveryApi that
                    // OrderRepository and DeliverySettingRepository use.
                    return (T) singletonCImpl.deliverySettingModule.getFenveTixApi();

                    case 11: // app.delivery.api2.DeliveryApi
                    return (T) singletonCImpl.deliveryModule.provideDeliveryApi();

                    case 12: // app.login.LoginServiceImpl
                    // Reached only through sessionManagerProvider, so it runs once. It pulls in a
                    // new LoginRepository and the memoized DeliveryServiceImpl.
                    return (T) new app.login.LoginServiceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.appModule), singletonCImpl.createLoginRepository(), singletonCImpl.platformManagerProvider.get());

                    case 13: // loginapi.LoginApi
                    return (T) singletonCImpl.loginModule.provideLoginApi();

                    case 14: // delivery.export.DeliveryServiceImpl
                    // Reached through platformManagerProvider. The DeliveryRepository it receives
                    // has its own ShopRepository.
                    return (T) new delivery.export.DeliveryServiceImpl(singletonCImpl.createDeliveryRepository());

                    case 15: // api.CrmApi
                    return (T) singletonCImpl.crmModule.getApiService();

                    case 16: // api.CheckoutApi
                    return (T) singletonCImpl.checkoutModule.provideCheckoutApi();

                    case 17: // api.ChangeScheduleApi
                    return (T) singletonCImpl.changeScheduleModule.getService();

                    case 18: // api.CashBoxApi
                    return (T) singletonCImpl.cashBoxModule.provideCashBoxApi();

                    case 19: // api.PrintApi
                    return (T) singletonCImpl.printModule.providePrintApi();

                    case 20: // api.OnlinePayApi
                    return (T) singletonCImpl.onlinePayModule.provideOnlinePayApi();

                    case 21: // orderapi.CloudPrinterApi
                    return (T) singletonCImpl.orderModule.provideCloudPrinterApi();

                    case 22: // cds.CdsApiService
                    return (T) singletonCImpl.cdsModule.getDeviceApi();

                    case 23: // app.fenvetix.api.FenveTixApi
                    return (T) singletonCImpl.fenveTixModule.provideService();

                    case 24: // dish.api.DishMenuApi
                    return (T) singletonCImpl.dishModule.getStoreApi();

                    case 25: // api.TableApi
                    return (T) singletonCImpl.tableModule.provideTableApi();

                    case 26: // reportapi.ReportApi
                    return (T) singletonCImpl.reportModule.provideReportApi();

                    case 27: // merchant.api.MerchantApi
                    // veltaLiaModule's resolveService() supplies the MerchantApi that each
                    // VeltaLiaRepository wraps.
                    return (T) singletonCImpl.veltaLiaModule.resolveService();

                    case 28: // app.shopee.api.ShopeeApi
                    return (T) singletonCImpl.shopeeFoodModule.createApiService();

                    case 29: // com.fensaren.data.delivery.go_food.GoFoodApi
                    return (T) singletonCImpl.goFoodModule.provideGoFoodApi();

                    case 30: // app.inventory.api.UnitConversionApi
                    return (T) singletonCImpl.inventoryModule.provideInventoryApi();

                    case 31: // dish.api.DishListApi
                    return (T) singletonCImpl.dishesModule.provideDishesApi();

                    // Unreachable for ids 0 to 31; any other id throws AssertionError carrying the
                    // id.
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Entry point. It returns an empty Builder, and appModule must be set on it before build().
     */
    public static Builder builder() {
        return new Builder();
    }
}
