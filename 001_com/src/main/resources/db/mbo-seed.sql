-- Rows the business objects and formulas need: the meter types, the domain types and the relationships of assets.
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9001, 'METERTYPE', 'CONTINUOUS', 'CONTINUOUS', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9002, 'METERTYPE', 'GAUGE', 'GAUGE', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9003, 'METERTYPE', 'CHARACTERISTIC', 'CHARACTERISTIC', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9004, 'DOMTYPE', 'NUMERIC', 'NUMERIC', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9005, 'DOMTYPE', 'SYNONYM', 'SYNONYM', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9006, 'DOMTYPE', 'NUMRANGE', 'NUMRANGE', 1);
insert into maxrelationship (parent, name, child, whereclause) values ('ASSET', 'ASSETMETER', 'ASSETMETER', 'assetnum = :assetnum and siteid = :siteid');
insert into maxrelationship (parent, name, child, whereclause) values ('ASSET', 'METERREADINGS', 'METERREADING', 'assetnum = :assetnum and siteid = :siteid');
insert into maxhandler (handlername, handlerclass) values ('WATSONTTS', 'com.ibm.tivoli.maximo.watson.texttospeech.TTSHandler');
insert into maxendpoint (endpointname, handlername) values ('WATSONTTS', 'WATSONTTS');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'URL', 'http://127.0.0.1:8091/v1/synthesize');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'USERNAME', 'apikey');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'PASSWORD', 'local');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'AUDIOFORMAT', 'audio/webm');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'VOICE_EN', 'en-US_AllisonVoice');
insert into maxendpointdtl (endpointname, property, value) values ('WATSONTTS', 'VOICE_DE', 'de-DE_BirgitVoice');
