-- The assets users subscribed to weather alerts for (read by WeatherAssetCacheImpl, WETHAST, and WeatherAssetSubEventListener).
create table if not exists weatherassetsub (weatherassetsubid bigint not null primary key, org varchar(30), intobjectname varchar(30), objectid bigint, productcode varchar(50), ownerid varchar(62), latitudey double, longitudex double, usernotftype varchar(30));
-- Where an object keeps its map position (WeatherAssetCacheImpl.loadLatLong sets it on the object's MboSetInfo).
create table if not exists geoobjectcfg (objectname varchar(30) not null, relation varchar(50), latcfg varchar(50), loncfg varchar(50));
