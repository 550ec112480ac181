package com.seltetra.interfaces;

/**
 * MVP 模式中 View 的接口
 */
public interface IView{
}
