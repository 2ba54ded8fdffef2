/*
 * Declares an interface with no methods, which GSensor implements.
 */
package br.com.alvonia.easylayer.gsensor;

public interface ModuloSensor {}
