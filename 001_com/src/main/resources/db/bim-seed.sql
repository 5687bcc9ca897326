insert into maxobject (objectname, classname, entityname, description) values ('BIMPRODUCTBASESPEC', 'psdi.app.bim.product.BIMProductBaseSpecSet', 'BIMPRODUCTBASESPEC', 'BIM product specification values');
insert into maxobject (objectname, classname, entityname, description) values ('BIMPRODUCT', 'psdi.app.bim.product.BIMProductSet', 'BIMPRODUCT', 'BIM product');
insert into maxobject (objectname, classname, entityname, description) values ('BIMDESIGNSPEC', 'psdi.app.bim.product.BIMDesignSpecSet', 'BIMDESIGNSPEC', 'BIM design specification');
insert into maxvars (varname, varvalue) values ('ISEXACTVALUESEARCH', '0');
