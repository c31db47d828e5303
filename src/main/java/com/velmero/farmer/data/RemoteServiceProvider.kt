/*
 * Builds REST access on demand: the repository wraps the service, which Retrofit creates from one
 * instance built on first use with the application's shared OkHttpClient, Gson conversion and
 * RxJava2 call adapters. Both objects are cached for later calls.
 */
package com.velmero.farmer.data

import com.velmero.farmer.application.MyApplication
import com.velmero.farmer.data.remote.AppRestService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lazily creates and caches the Retrofit instance and the REST service built from it.
 */
object RemoteServiceProvider {

    private var appRestService: AppRestService? = null

    private var retrofitInstance: Retrofit? = null

    /**
     * Returns a new AppRepositoryImpl on each call, but every one shares the cached service.
     */
    fun provideAppRepo(): AppRepository {
        return AppRepositoryImpl(provideAppRestService())
    }

    fun provideAppRestService(): AppRestService {
        if (appRestService == null) {
            appRestService = getRetrofitInstance().create<AppRestService>(AppRestService::class.java)
        }
        return appRestService!!
    }

    fun getRetrofitInstance(): Retrofit {
        // The global OkHttpClient must be set before the first call, or the non-null assertion
        // throws.
        if (retrofitInstance == null) {
            retrofitInstance = Retrofit.Builder()
                .client(MyApplication.globalOkHttpClient!!)
                .baseUrl("https://api.service.example/v14/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofitInstance!!
    }

}
