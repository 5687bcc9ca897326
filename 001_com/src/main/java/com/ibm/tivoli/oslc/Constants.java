/*
 * Gives the XML namespaces, each with its prefix, used to write REST resources, and the qualified
 * names of four properties in the spi namespace.
 */
package com.ibm.tivoli.oslc;

import javax.xml.namespace.QName;

import org.jdom.Namespace;

/**
 * Namespaces and property names of the REST resources.
 */
public interface Constants
{
	Namespace OSLC_NS = Namespace.getNamespace("oslc", "http://open-services.net/ns/core#");
	Namespace OSLC_CM_NS = Namespace.getNamespace("oslc_cm", "http://open-services.net/ns/cm#");
	Namespace RDF_NS = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	Namespace RDFS_NS = Namespace.getNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
	Namespace DCTERMS_NS = Namespace.getNamespace("dcterms", "http://purl.org/dc/terms/");
	Namespace WDRS_NS = Namespace.getNamespace("wdrs", "http://www.w3.org/2007/05/powder-s#");
	/**
	 * The four names below take their URI and prefix from this namespace, so changing it moves
	 * them too.
	 */
	Namespace SPI_NS = Namespace.getNamespace("spi", "http://localhost/ns/spi#");

	/**
	 * Built once when the interface is initialised, since interface fields are implicitly static
	 * and final.
	 */
	QName ALLOWEDACTIONS = new QName(SPI_NS.getURI(), "allowedactions", SPI_NS.getPrefix());
	QName ALLOWEDOPTIONS = new QName(SPI_NS.getURI(), "allowedoptions", SPI_NS.getPrefix());
	QName ALLOWEDSTATES = new QName(SPI_NS.getURI(), "allowedstates", SPI_NS.getPrefix());
	QName DESCENDENT = new QName(SPI_NS.getURI(), "descendent", SPI_NS.getPrefix());
}
