/*
 * Sets out the component type for each scope, from the application down to single view models,
 * fragments and services. Components are created along a chain of builder methods: the singleton
 * component hands out the activity-retained and service builders, the activity-retained component
 * hands out the activity builder, and the activity component hands out the fragment and view model
 * builders. Screens receive their members through the injector interfaces each component extends,
 * and the Hilt_ bases reach them by casting. View model lookups go through LazyClassKeyMap, which
 * stores class names but answers lookups by Class.
 */
package com.fensaren.orderpin;

import androidx.lifecycle.ViewModel;

import com.fensaren.data.delivery.common.service.PollServiceInjector;
import com.fensaren.module_checkout.BillActivityInjector;
import com.fensaren.module_checkout.ghl_pay.scan.ScanActivityInjector;
import com.fensaren.module_checkout.online_pay.OnlinePayActivityInjector;
import com.fensaren.module_checkout.online_pay.scan.OnlinePayScanActivityInjector;
import com.fensaren.module_crm.address.AddNewAddressInjector;
import com.fensaren.module_crm.gift_card.GiftCardActivityInjector;
import com.fensaren.module_crm.invoice.InvoiceActivityInjector;
import com.fensaren.module_crm.invoice.IsraelInvoiceActivityInjector;
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragmentInjector;
import com.fensaren.module_crm.nfc.NfcScanActivityComponent;
import com.fensaren.module_delivery.login.DeliveryLoginActivityComponent;
import com.fensaren.module_delivery.order_detail.OrderPinOnlineOrderDetailActivityComponent;
import com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivityComponent;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusInjector;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusInjector;
import com.fensaren.module_home.attendance.AttendanceActivityInjector;
import com.fensaren.module_home.attendance.AttendanceListActivityInjector;
import com.fensaren.module_home.attendance.AttendanceListFragmentInjector;
import com.fensaren.module_home.cash_box.CashBoxFragmentInjector;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivityInjector;
import com.fensaren.module_home.change_schedule.DailySettlementActivityInjector;
import com.fensaren.module_home.change_schedule.EndShiftActivityInjector;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivityInjector;
import com.fensaren.module_home.change_schedule.ShiftDetailActivityInjector;
import com.fensaren.module_home.change_schedule.ShiftManagementActivityInjector;
import com.fensaren.module_home.new_ui.HomeFragmentInjector;
import com.fensaren.module_login.token_invalid.TokenInValidActivityInjector;
import com.fensaren.module_login.ui.LoginActivityInjector;
import com.fensaren.module_order.OrderRecordActivityV2Injector;
import com.fensaren.module_order.common_order.CommonOrderActivityInjector;
import com.fensaren.module_order.common_order.CommonOrderFragmentInjector;
import com.fensaren.module_order.orderDetail.OrderDetailComponent;
import com.fensaren.module_order_list.history.GalneVelComponent;
import com.fensaren.module_order_list.history.ThirdPartyHistoryComponent;
import com.fensaren.module_order_list.history.ui.GalneVelDetailComponent;
import com.fensaren.module_order_list.transaction.TransactionTipsComponent;
import com.fensaren.module_printer.printer.job.ui.PrintJobActivityInjector;
import com.fensaren.module_printer.printer.job.ui.PrintJobFragmentInjector;
import com.fensaren.module_printer.printer.printer_setting.PrinterFragmentInjector;
import com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivityInjector;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.TagPrinterDetailActivityInjector;
import com.fensaren.module_table.bar_tab.BarTabListActivityInjector;
import com.fensaren.module_table.bar_tab.fragment.BarTabListFragmentInjector;
import com.fensaren.module_table.ui.moveTable.MoveTableActivityInjector;
import com.fensaren.module_table.ui.selectTable.SelectTableActivityInjector;
import com.fensaren.module_table.ui.tableList.TableActivityInjector;
import com.fensaren.module_table.ui.tableList.TableFragmentInjector;
import com.fensaren.module_webview.ui.WebViewActivityInjector;
import com.fensaren.orderpin.main.activity.AddPaymentTerminalActivityInjector;
import com.fensaren.orderpin.main.callerid.CallerIDSettingFragmentInjector;
import com.fensaren.orderpin.main.cds.CDSFragmentInjector;
import com.fensaren.orderpin.main.cds.CDSSettingDetailActivityInjector;
import com.fensaren.orderpin.main.drarador.ElectronicScaleSettingFragmentInjector;
import com.fensaren.orderpin.main.fragments.PaymentIntegrationFragmentInjector;
import com.fensaren.orderpin.main.store_manage.fragment.LanguageSettingFragmentInjector;
import com.fensaren.orderpin.main.store_manage.fragment.PaymentTerminalFragmentInjector;
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragmentInjector;
import com.fensaren.orderpin.main.ui.MainActivityInjector;
import com.fensaren.orderpin.print.service.PrinterStatusServiceInjector;
import com.fensaren.orderpin.splash.SplashActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * The component types Hilt's processor generates for OrderPinApplication, one per scope. Each
 * implements the hilt-android entry points its runtime managers look up and the injector
 * interfaces the Hilt_ bases cast to; HiltComponents holds the implementations. Where
 * HiltComponents names a method differently from the hilt-android entry point, the entry point
 * method here forwards to it.
 */
public final class OrderPinApplication_HiltComponents {

    /**
     * Only the nested types are used; the private constructor keeps this holder from being
     * instantiated.
     */
    private OrderPinApplication_HiltComponents() {
    }

    public abstract static class SingletonC implements SingletonComponent, GeneratedComponent,
            OrderPinApplicationInjector,
            FragmentGetContextFix.FragmentGetContextFixEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint {

        /**
         * The Boolean set that getDisableFragmentGetContextFix hands to the fragment context
         * check; this method only supplies it under the component's own name.
         */
        public abstract Set<Boolean> getBooleanFlags();

        /**
         * The activity-retained component manager reads this builder to create the component that
         * survives configuration changes; the activity component is then built from that
         * component.
         */
        @Override
        public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

        /**
         * The service component manager reads this builder to create the ServiceC that injects a
         * service.
         */
        @Override
        public abstract ServiceComponentBuilder serviceComponentBuilder();

        /**
         * The entry point's method name differs from the abstract getter, so this concrete
         * override forwards to getBooleanFlags and both names return the same set.
         */
        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return getBooleanFlags();
        }
    }

    /**
     * Declares no members of its own. The activity builder and the retained lifecycle come from
     * the two inherited entry-point methods, which stay abstract here.
     */
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
            GeneratedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    }

    /**
     * Activities injected through the listed interfaces get their members from this component. It
     * also supplies the fragment builder and the view model factory pieces that those activities'
     * default factories are wrapped with.
     */
    public abstract static class ActivityC implements ActivityComponent, GeneratedComponent,
            DefaultViewModelFactories.ActivityEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            TableActivityInjector, BarTabListActivityInjector, OrderRecordActivityV2Injector,
            SelectTableActivityInjector, DeliveryStoresStatusInjector, ScanActivityInjector,
            MoveTableActivityInjector, PlatformServiceStatusInjector, GalneVelDetailComponent,
            WebViewActivityInjector, MainActivityInjector, OnlinePayActivityInjector,
            OrderDetailComponent, InvoiceActivityInjector, TransactionTipsComponent,
            AttendanceActivityInjector, DeliveryLoginActivityComponent,
            DailySettlementActivityInjector, IsraelInvoiceActivityInjector, NfcScanActivityComponent,
            OrderPinOnlineOrderDetailActivityComponent, CDSSettingDetailActivityInjector,
            GiftCardActivityInjector, EndShiftActivityInjector, LoginActivityInjector,
            PrintJobActivityInjector, AutoBatchSettlementHistoryActivityInjector,
            LocalPrinterDetailActivityInjector, BillActivityInjector, ShiftDetailActivityInjector,
            OnlinePayScanActivityInjector, TagPrinterDetailActivityInjector, SplashActivityInjector,
            ShiftManagementActivityInjector, CommonOrderActivityInjector,
            SettlementHistoryActivityInjector, TokenInValidActivityInjector,
            ThirdPartyOrderDetailActivityComponent, AttendanceListActivityInjector,
            AddPaymentTerminalActivityInjector, AddNewAddressInjector {

        /** Class names of the view models this component can build. */
        public abstract Set<String> getViewModelKeys();

        // Creates ViewModelC, the component whose getViewModelMap holds the providers the view
        // model factory draws on.
        public abstract ViewModelComponentBuilder viewModelComponentBuilder();

        // The object DefaultViewModelFactories needs to wrap an activity's default view model
        // factory; it is exposed under this name and forwarded below.
        public abstract DefaultViewModelFactories.InternalFactoryFactory getInternalFactoryFactory();

        // Name required by DefaultViewModelFactories.ActivityEntryPoint; it returns the same
        // object as getInternalFactoryFactory.
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return getInternalFactoryFactory();
        }

        /** The key set as hilt-android 2.56 reads it: view model class to true. */
        public static Map<Class<?>, Boolean> keyMap(Set<String> viewModelKeys) {
            // Each class name is mapped to true, so the map works as a membership test. A
            // duplicate name collapses into one entry, and an empty set gives an empty map.
            // Example: {"x.FooViewModel", "x.BarViewModel"} becomes {"x.FooViewModel"=true,
            // "x.BarViewModel"=true}.
            Map<String, Boolean> keys = new HashMap<>();
            for (String key : viewModelKeys) {
                keys.put(key, true);
            }
            // LazyClassKeyMap presents the string-keyed map as one keyed by Class and matches a
            // lookup by the class's name, so no view model class has to be loaded to build the
            // map.
            return LazyClassKeyMap.of(keys);
        }
    }

    /**
     * HiltViewModelFactory reads this component's provider maps to decide which view models it
     * constructs and to construct them.
     */
    public abstract static class ViewModelC implements ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {

        /**
         * Providers keyed by view model class name; the factory sees only the Class-keyed view
         * that getHiltViewModelMap returns.
         */
        public abstract Map<String, Provider<ViewModel>> getViewModelMap();

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            // Wrapped anew on each call, with the same name matching as keyMap; looking up a class
            // that is absent from the map gives null.
            return LazyClassKeyMap.of(getViewModelMap());
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            // No assisted view model factories are bound here, so the factory finds none; the
            // returned map is immutable.
            return Collections.emptyMap();
        }
    }

    /**
     * Fragments injected through these interfaces get their members here. The component is built
     * from the activity's fragment builder, so as a child of ActivityC it can use the activity's
     * bindings.
     */
    public abstract static class FragmentC implements FragmentComponent, GeneratedComponent,
            DefaultViewModelFactories.FragmentEntryPoint,
            ElectronicScaleSettingFragmentInjector, CashBoxFragmentInjector,
            WebPageFragmentInjector, PaymentTerminalFragmentInjector, GalneVelComponent,
            PaymentIntegrationFragmentInjector, LanguageSettingFragmentInjector,
            PrinterFragmentInjector, BarTabListFragmentInjector, CommonOrderFragmentInjector,
            CDSFragmentInjector, AttendanceListFragmentInjector, InvoiceRecordFragmentInjector,
            ThirdPartyHistoryComponent, CallerIDSettingFragmentInjector, HomeFragmentInjector,
            TableFragmentInjector, PrintJobFragmentInjector {

        public abstract DefaultViewModelFactories.InternalFactoryFactory getInternalFactoryFactory();

        /**
         * Same forwarding as in ActivityC, for DefaultViewModelFactories.FragmentEntryPoint, so
         * fragment view models also get the wrapped factory.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return getInternalFactoryFactory();
        }
    }

    /**
     * Built through SingletonC.serviceComponentBuilder; it extends just the printer status and
     * poll service injectors.
     */
    public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
            PrinterStatusServiceInjector, PollServiceInjector {
    }
}
