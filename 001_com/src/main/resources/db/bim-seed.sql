insert into maxobject (objectname, classname, entityname, description) values ('BIMPRODUCTBASESPEC', 'psdi.app.bim.product.BIMProductBaseSpecSet', 'BIMPRODUCTBASESPEC', 'BIM product specification values');
insert into maxobject (objectname, classname, entityname, description) values ('BIMPRODUCT', 'psdi.app.bim.product.BIMProductSet', 'BIMPRODUCT', 'BIM product');
insert into maxobject (objectname, classname, entityname, description) values ('BIMDESIGNSPEC', 'psdi.app.bim.product.BIMDesignSpecSet', 'BIMDESIGNSPEC', 'BIM design specification');
insert into maxvars (varname, varvalue) values ('ISEXACTVALUESEARCH', '0');
insert into maxobject (objectname, classname, description) values ('BIMWOTREE', 'psdi.app.bim.viewer.virtual.BIMWorkOrderTreeSet', 'BIM viewer work order tree');
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('BIMWOTREE', 'BIMWOTREEID', 'BIGINT', 19, 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('BIMWOTREE', 'PARENT', 'ALN', 20, 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('BIMWOTREE', 'WONUM', 'UPPER', 25, 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('BIMWOTREE', 'DESCRIPTION', 'ALN', 100, 0);
